package com.belvavik.modle;

/**
 * Reply of the order details: source is the one order.
 */
public class OrderDetialsIn {
	private OrderDetialsInfo source;

	public OrderDetialsInfo getSource() {
		return source;
	}
}
