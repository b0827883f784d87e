package com.belvavik.modle;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the order list. Serializable with its goods, so it can go into an Intent extra.
 */
public class OrderInfo implements Serializable {
	private String OrderNo;//订单号
	private String OrderState;//订单状态 0-4
	private String ProjectType;//服务项目
	private String TotalMoney;//总金额
	private String CreateTime;//下单时间
	private List<GoodsInfo> GoodsList;//商品

	public String getOrderNo() {
		return OrderNo;
	}

	public String getOrderState() {
		return OrderState;
	}

	public String getProjectType() {
		return ProjectType;
	}

	public String getTotalMoney() {
		return TotalMoney;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public List<GoodsInfo> getGoodsList() {
		return GoodsList;
	}
}
