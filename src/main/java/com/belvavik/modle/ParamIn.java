/*
 * Bundles a coupon rule id, a list of user ids and a send-to-all flag into one parameter object.
 */
package com.belvavik.modle;

import java.util.List;

public class ParamIn {
	private String CouponRuleId;
	/**
	 * The setter keeps the list reference it is given, so later changes to that list show here;
	 * the field is null until it is set.
	 */
	private List<String> UserIdList;
	private boolean IsSendToAllUsers;

	public String getCouponRuleId() {
		return CouponRuleId;
	}

	public void setCouponRuleId(String couponRuleId) {
		CouponRuleId = couponRuleId;
	}

	public List<String> getUserIdList() {
		return UserIdList;
	}

	public void setUserIdList(List<String> userIdList) {
		UserIdList = userIdList;
	}
	
	public boolean isIsSendToAllUsers() {
		return IsSendToAllUsers;
	}

	public void setIsSendToAllUsers(boolean isSendToAllUsers) {
		IsSendToAllUsers = isSendToAllUsers;
	}
	
}
