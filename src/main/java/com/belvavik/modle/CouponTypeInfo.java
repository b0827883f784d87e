package com.belvavik.modle;

/**
 * One voucher category as the picker shows it.
 */
public class CouponTypeInfo {
	private String Value;//类型名称

	public String getValue() {
		return Value;
	}
}
