/*
 * Holds a member's phone, user id, register time and level as strings, plus a boolean selection
 * flag with its own accessor pair.
 */
package com.belvavik.modle;

public class MenberInfo {
	private String Phone;
	private String UserId;
	private String RegisterTime;
	private String Level;
	/**
	 * A new instance starts with this flag false until setSellected changes it.
	 */
	private boolean isSellected;

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getRegisterTime() {
		return RegisterTime;
	}

	public void setRegisterTime(String registerTime) {
		RegisterTime = registerTime;
	}

	public String getLevel() {
		return Level;
	}

	public void setLevel(String level) {
		Level = level;
	}

	public boolean isSellected() {
		return isSellected;
	}

	public void setSellected(boolean isSellected) {
		this.isSellected = isSellected;
	}

}
