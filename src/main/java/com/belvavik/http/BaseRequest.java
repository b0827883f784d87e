/*
 * Volley request whose form parameters and headers come from the maps given to the constructor.
 * The reply bytes are decoded with the charset named in the headers, or UTF-8, then parsed into a
 * BaseResponse whose data field is set to the full reply text. Parse problems become a ParseError
 * for the error listener; a parsed reply goes to the success listener.
 */
package com.belvavik.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley request that sends postMap as form parameters and headerMap as headers, and parses the
 * reply body into a BaseResponse.
 */
public class BaseRequest extends Request<BaseResponse> {

	private Map<String, String> postMap;
	private Map<String, String> headerMap;
	private Response.Listener<BaseResponse> listener;

	public BaseRequest(int method, String url, Map<String, String> postMap, Map<String, String> headerMap,
			Response.Listener<BaseResponse> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.postMap = postMap;
		this.headerMap = headerMap;
		this.listener = listener;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley uses these as the body of POST and PUT requests; a null map means no body.
		return postMap;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A null map falls back to Volley's default empty headers.
		if (headerMap != null) {
			return headerMap;
		}
		return super.getHeaders();
	}

	@Override
	protected Response<BaseResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
			// data is overwritten with the whole JSON, so callers parse the reply again with the
			// model they want.
			baseResponse.setData(json);
			return Response.success(baseResponse, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (RuntimeException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(BaseResponse response) {
		listener.onResponse(response);
	}
}
