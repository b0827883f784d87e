/*
 * Keeps one lazily built Volley RequestQueue for the process, made from the application context.
 */
package com.belvavik.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue.
 */
public class VolleySingleton {

	private static VolleySingleton mInstance = null;
	private RequestQueue mRequestQueue;

	private VolleySingleton(Context context) {
		// Using the application context keeps the queue from holding on to the first activity that
		// asked.
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	/**
	 * synchronized so two first callers cannot each build a queue.
	 */
	public synchronized static VolleySingleton getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new VolleySingleton(context);
		}
		return mInstance;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		mRequestQueue.add(request);
	}
}
