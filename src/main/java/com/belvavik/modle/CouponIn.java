package com.belvavik.modle;

import java.util.List;

/**
 * Reply of the voucher list: source holds one page of vouchers.
 */
public class CouponIn {
	private List<CouponInfo> source;

	public List<CouponInfo> getSource() {
		return source;
	}
}
