package com.belvavik.http;

/**
 * Reply envelope: code "200" means success, msg is the server's message and data holds the whole
 * reply text, which callers parse again with the model they expect.
 */
public class BaseResponse {
	private String code;
	private String msg;
	private String data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
