package com.belvavik.modle;

/**
 * Reply of the voucher details: source is the one voucher.
 */
public class CouponInfoDetials {
	private CouponInfo source;

	public CouponInfo getSource() {
		return source;
	}
}
