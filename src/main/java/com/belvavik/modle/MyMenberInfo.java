package com.belvavik.modle;

import java.util.List;

/**
 * Reply of the member list: source holds one page of members, message the member count.
 */
public class MyMenberInfo {
	private List<MenberInfo> source;
	private String message;//会员总数

	public List<MenberInfo> getSource() {
		return source;
	}

	public String getMessage() {
		return message;
	}
}
