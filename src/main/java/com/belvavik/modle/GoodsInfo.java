package com.belvavik.modle;

import java.io.Serializable;

/**
 * One goods line of an order. Serializable, as it travels inside an OrderInfo extra.
 */
public class GoodsInfo implements Serializable {
	private String Name;//商品名称
	private String ShowName;//显示名称
	private String Money;//金额
	private String Price;//价格

	public String getName() {
		return Name;
	}

	public String getShowName() {
		return ShowName;
	}

	public String getMoney() {
		return Money;
	}

	public String getPrice() {
		return Price;
	}
}
