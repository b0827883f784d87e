package com.belvavik.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * Parent of the list adapters; each subclass keeps the context it is given.
 */
public abstract class BaseAppAdapter extends BaseAdapter {

	public BaseAppAdapter(Context context) {
		super();
	}
}
