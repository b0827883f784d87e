/*
 * Wraps a single mobile phone number string with a getter and setter.
 */
package com.belvavik.modle;

public class PhoneInfo {
	private String MobilePhone;//顾客电话

	public String getMobilePhone() {
		return MobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		MobilePhone = mobilePhone;
	}
	
}
