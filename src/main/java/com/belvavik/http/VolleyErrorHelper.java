/*
 * Maps a Volley error to a user-facing string resource for VolleyHttpClient's error callback. The
 * type checks run in a fixed order, so the first match decides the message.
 */
package com.belvavik.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.belvavik.application.R;

public class VolleyErrorHelper {

	/**
	 * 
	 * 方法：作用：根据 Volley error 的类型返回message <br/>
	 * 
	 * @param  context
	 * @param  error
	 * @return 错误信息
	 */
	public static String getMessage(Context context, VolleyError error) {
		// Timeouts are checked first and get the server_error text, not the network text.
		if (error instanceof TimeoutError) {
			return context.getResources().getString(R.string.server_error);
		} else if (isServerProblem(error)) {
			return handleServerError(context, error);
		} else if (isNetworkProblem(error)) {
			return context.getResources().getString(R.string.no_internet);
		}
		// Any other error class, such as a parse error, gets the generic network_error text.
		return context.getResources().getString(R.string.network_error);
	}

	/**
	 * 
	 * 方法：判断是不是客户端网络链接有问题，如：没网络、路由器坏了、数据线接触不良
	 * 
	 * @param  error
	 * @return 是否网络有问题
	 */
	private static boolean isNetworkProblem(VolleyError error) {
		return(error instanceof NetworkError) || (error instanceof NoConnectionError);
	}

	/**
	 * 
	 * 方法：描述 判断是不是服务端有问题
	 * 
	 * @param error
	 * @return 是否服务端有问题
	 */
	private static boolean isServerProblem(VolleyError error) {
		return(error instanceof ServerError) || (error instanceof AuthFailureError);
	}

	/**
	 * 
	 * 方法：描述 判断服务端返回码，返回错误消息
	 * 
	 * @param  context
	 * @param  error
	 * @return 错误信息
	 */
	private static String handleServerError(Context context, VolleyError error) {
		String message = "";
		NetworkResponse response = error.networkResponse;
		if (response != null) {
			// Example: a 404 gives resourse_error, and a 500 gives server_error.
			switch(response.statusCode){
			case 404:
			case 422:
			case 401:
				message = context.getResources().getString(R.string.resourse_error);
				break;
			default:
				message = context.getResources().getString(R.string.server_error);
				break;
			}
		} else {
			message = context.getResources().getString(R.string.network_error);
		}
		return message;
	}
}
