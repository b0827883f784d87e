package com.belvavik.modle;

import java.util.List;

/**
 * Reply of the code check: source lists the orders the code belongs to (empty when none).
 */
public class CheckOrderIn {
	private List<OrderDetialsInfo> source;

	public List<OrderDetialsInfo> getSource() {
		return source;
	}
}
