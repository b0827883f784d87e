package com.belvavik.modle;

import java.io.Serializable;

/**
 * One voucher. Serializable, so it can go into an Intent extra. isSellected is only the list's
 * selection and starts as false.
 */
public class CouponInfo implements Serializable {
	private String RuleId;//优惠券规则编号
	private String Name;//名称
	private String CouponName;//优惠券名称
	private String ServiceName;//服务类型
	private String CouponCategory;//优惠券类型
	private String ShowPrice;//面值
	private String LimitPrice;//满多少可用
	private String StartDate;//开始日期
	private String EndDate;//结束日期
	private String SendCount;//发行数量
	private String AlreadyGetCount;//已领取
	private String WithoutGetCount;//未领取
	private String IsUsedCount;//已使用
	private String CreateTime;//创建时间
	private String StartTime;//开始时间
	private String EndTime;//结束时间
	private boolean IsAvailable;//是否可用
	private boolean isSellected;//列表里是否选中

	public String getRuleId() {
		return RuleId;
	}

	public String getName() {
		return Name;
	}

	public String getCouponName() {
		return CouponName;
	}

	public String getServiceName() {
		return ServiceName;
	}

	public String getCouponCategory() {
		return CouponCategory;
	}

	public String getShowPrice() {
		return ShowPrice;
	}

	public String getLimitPrice() {
		return LimitPrice;
	}

	public String getStartDate() {
		return StartDate;
	}

	public String getEndDate() {
		return EndDate;
	}

	public String getSendCount() {
		return SendCount;
	}

	public String getAlreadyGetCount() {
		return AlreadyGetCount;
	}

	public String getWithoutGetCount() {
		return WithoutGetCount;
	}

	public String getIsUsedCount() {
		return IsUsedCount;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public String getStartTime() {
		return StartTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public boolean isIsAvailable() {
		return IsAvailable;
	}

	public boolean isSellected() {
		return isSellected;
	}

	public void setSellected(boolean isSellected) {
		this.isSellected = isSellected;
	}
}
