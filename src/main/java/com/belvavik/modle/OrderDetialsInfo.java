package com.belvavik.modle;

import java.util.List;

/**
 * One order with its goods, as the details and the code check return it.
 */
public class OrderDetialsInfo {
	private String OrderId;//订单编号
	private String OrderNo;//订单号
	private String Status;//订单状态
	private String Phone;//顾客电话
	private String CarInfo;//车型
	private String OrderTime;//下单时间
	private String ProjectName;//服务项目
	private String TotalMoney;//总金额
	private List<GoodsInfo> Ls;//商品

	public String getOrderId() {
		return OrderId;
	}

	public String getOrderNo() {
		return OrderNo;
	}

	public String getStatus() {
		return Status;
	}

	public String getPhone() {
		return Phone;
	}

	public String getCarInfo() {
		return CarInfo;
	}

	public String getOrderTime() {
		return OrderTime;
	}

	public String getProjectName() {
		return ProjectName;
	}

	public String getTotalMoney() {
		return TotalMoney;
	}

	public List<GoodsInfo> getLs() {
		return Ls;
	}
}
