/*
 * Pager adapter that serves, by position, the fragments of the list given to setData.
 */
package com.belvavik.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 的页面适配器：每页一个 Fragment，顺序即 setData 给出的列表顺序。
 */
public class GuideAdapter extends FragmentPagerAdapter {

	private List<Fragment> mData = new ArrayList<Fragment>();

	public GuideAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * A null list is ignored and the earlier one kept; the given list is stored, not copied.
	 */
	public void setData(List<Fragment> data) {
		if (data != null) {
			mData = data;
		}
	}

	@Override
	public Fragment getItem(int position) {
		// position must be below getCount.
		return mData.get(position);
	}

	@Override
	public int getCount() {
		return mData.size();
	}
}
