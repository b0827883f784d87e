package com.belvavik.modle;

/**
 * Reply of the shop spread request: source is the address of the spread image.
 */
public class SpeedShopInfo {
	private String source;

	public String getSource() {
		return source;
	}
}
