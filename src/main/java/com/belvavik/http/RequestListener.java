/*
 * Callbacks that VolleyHttpClient.request invokes before sending and for each outcome.
 */
package com.belvavik.http;

public interface RequestListener {

	void onPreRequest();

	void onRequestSuccess(BaseResponse response);

	void onRequestFail(String responseErrCode, String responseErrMsg);
	
	void onRequestError(String volleyErrCode, String errStr);
	
}
