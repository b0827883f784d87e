/*
 * Stand-in for the adapter of the date-wheel widget library (com.data.time.selecter.wheel), which is
 * not served: the labels a WheelView shows, one per item.
 */
package com.data.time.selecter.wheel;

public class StrericWheelAdapter {
	private String[] strContents;

	public StrericWheelAdapter(String[] strContents) {
		this.strContents = strContents;
	}

	public int getItemsCount() {
		return strContents.length;
	}

	public String getItem(int index) {
		if (index >= 0 && index < strContents.length) {
			return strContents[index];
		}
		return null;
	}
}
