/*
 * Sends GET and POST requests through the queue held by VolleySingleton and turns each outcome
 * into a RequestListener callback. get first appends its parameters to the URL. Both paths then
 * meet in request, which calls onPreRequest, builds a BaseRequest and enqueues it. A parsed
 * response is split by its code string into success or failure. A Volley error becomes an error
 * callback with a message from VolleyErrorHelper.
 */
package com.belvavik.http;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;
import java.util.Set;

public class VolleyHttpClient {

	private static VolleyHttpClient mInstance = null;
	private Context mContext;
	private VolleySingleton volleySingleton;


	/**
	 * 获得单例对象
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static VolleyHttpClient getInstance(Context context) {
		// Only the first caller's context is kept; later calls return the same client and ignore
		// their context.
		if (mInstance == null) {
			mInstance = new VolleyHttpClient(context);
		}

		return mInstance;
	}

	/**
	 * 构造函数,isOpen 未使用
	 * 
	 * @param context
	 * @param isOpen
	 */
	public VolleyHttpClient(Context context, boolean isOpen) {

		this.mContext = context;
		volleySingleton = VolleySingleton.getInstance(context);
	}

	public VolleyHttpClient(Context context) {

		this(context, true);

	}

	/**
	 * Post请求数据 分别设置Header,Body
	 * 
	 * @param urlStr
	 *            请求Url
	 * @param postMap
	 *            请求Body
	 * @param headerMap
	 *            请求Header
	 * @param listener
	 *            请求监听
	 */
	public void post(String urlStr, Map<String, String> postMap, Map<String, String> headerMap, int loadingMode,
			RequestListener listener) {

		request(Method.POST, urlStr, postMap, headerMap, loadingMode, listener);

	}

	/**
	 * Get请求数据 参数拼接到Url,设置Header
	 * 
	 * @param urlStr
	 *            请求Url
	 * @param getmap
	 *            Url参数 可为空
	 * @param headerMap
	 *            请求Header
	 * @param listener
	 *            请求监听
	 */
	public void get(String urlStr, Map<String, String> getmap, Map<String, String> headerMap, int loadingMode, RequestListener listener) {

		if (getmap != null) {
			urlStr = addParToUrl(getmap, urlStr);
		}
		// GET sends no body, so everything the server needs must be in the URL or the headers.
		request(Method.GET, urlStr, null, headerMap, loadingMode, listener);

	}

	@SuppressWarnings("unchecked")
	public void request(int method, String urlStr, Map<String, String> postMap, Map<String, String> headerMap, int loadingMode, final RequestListener listener) {

		if (listener != null) {
			listener.onPreRequest();
		}
		BaseRequest request = new BaseRequest(method, urlStr, postMap, headerMap, new Response.Listener<BaseResponse>() {
			@Override
			public void onResponse(BaseResponse response) {
				if (listener != null) {
					// Only a response code equal to the string "200" counts as success. Any other
					// code goes to onRequestFail with the response's message.
					if ("200".equals(response.getCode())) {
						listener.onRequestSuccess(response);
					} else {
						listener.onRequestFail(response.getCode(), response.getMsg());
					}
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					String errMsg = null;
					// Stays -1 when there is no HTTP response, so the listener then receives the
					// string "-1".
					int errCode = -1;
					if (error == null) {
						errMsg = "请求服务器出错，错误代码未知";
					} else {
						errMsg = VolleyErrorHelper.getMessage(mContext, error);
						if (error.networkResponse != null) {
							errCode = error.networkResponse.statusCode;
						}
					}

					if (listener != null) {
						listener.onRequestError(errCode + "", errMsg);
					}
				} catch (Exception e) {
					// 因回调的不确定性，Exception错误需catch并处理
					e.printStackTrace();
				}

			}
		});

		volleySingleton.addToRequestQueue(request);

	}

	/**
	 * 网址get的方式添加参数
	 * 
	 * @param getmap
	 * @param url
	 * @return
	 */
	private String addParToUrl(Map<String, String> getmap, String url) {
		// Example: {pageIndex=2, pageSize=10} gives url?pageIndex=2&pageSize=10, with pairs in the
		// map's iteration order. An empty map leaves the URL unchanged once the last character is
		// cut.
		String tempUrl = url + "?";
		Set<String> keys = getmap.keySet();
		for (String key : keys) {
			tempUrl += key + "=" + getmap.get(key) + "&";
		}
		tempUrl = tempUrl.substring(0, tempUrl.length() - 1);
		return tempUrl;
	}
}
