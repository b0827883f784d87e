package com.belvavik.modle;

import java.util.List;

/**
 * Reply of the balance and commission record lists: source holds one page of records.
 */
public class BalanceIn {
	private List<BalanceInfo> source;

	public List<BalanceInfo> getSource() {
		return source;
	}
}
