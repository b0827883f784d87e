package com.belvavik.modle;

import java.util.List;

/**
 * Reply of the voucher category list.
 */
public class CouponTypeIn {
	private List<CouponTypeInfo> source;

	public List<CouponTypeInfo> getSource() {
		return source;
	}
}
