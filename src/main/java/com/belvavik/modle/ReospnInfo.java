package com.belvavik.modle;

/**
 * A reply read without its payload: only code ("200" = success) and msg.
 */
public class ReospnInfo {
	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
