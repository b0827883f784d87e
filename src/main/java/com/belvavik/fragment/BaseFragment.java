package com.belvavik.fragment;

import android.support.v4.app.Fragment;

import com.belvavik.view.WattingDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Parent of the record and voucher pages: the waiting dialog shown around requests.
 */
public class BaseFragment extends Fragment {

	private WattingDialog lDialog;

	/**
	 * 等待对话框
	 */
	public WattingDialog getlDialog() {
		if (lDialog == null) {
			lDialog = new WattingDialog(getActivity());
		}
		return lDialog;
	}

	/**
	 * 下拉刷新的更新时间
	 */
	public String setLastUpdateTime() {
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date());
	}
}
