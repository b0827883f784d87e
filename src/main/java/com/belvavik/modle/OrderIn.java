package com.belvavik.modle;

import java.util.List;

/**
 * Reply of the order list: source holds one page of orders.
 */
public class OrderIn {
	private List<OrderInfo> source;

	public List<OrderInfo> getSource() {
		return source;
	}
}
