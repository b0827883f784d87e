/*
 * Carries an order number, creation time and money amount as strings. It implements Serializable,
 * and because all three fields are strings they are all written out when an instance is
 * serialized.
 */
package com.belvavik.modle;

import java.io.Serializable;

public class DistributionInfo implements Serializable{
	private String OrderNo;
	private String CreateTime;
	private String Money;

	public String getOrderNo() {
		return OrderNo;
	}

	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getMoney() {
		return Money;
	}

	public void setMoney(String money) {
		Money = money;
	}

}
