package com.belvavik.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvavik.application.R;
import com.belvavik.modle.CouponTypeInfo;
import com.data.time.selecter.wheel.StrericWheelAdapter;
import com.data.time.selecter.wheel.WheelView;

import java.util.List;

/**
 * 底部滚轮选择框：列出优惠券类型，确定时回传选中的位置和类型
 */
public class ChangeAddressDialog extends Dialog implements View.OnClickListener {
	private WheelView wvType;
	private List<CouponTypeInfo> mData;
	private OnAddressCListener onAddressCListener;

	public ChangeAddressDialog(Context context, List<CouponTypeInfo> data) {
		super(context, R.style.ShareDialog);
		mData = data;
		setContentView(R.layout.dialog_myinfo_changeaddress);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		wvType = (WheelView) findViewById(R.id.wv_address_province);
		TextView sure = (TextView) findViewById(R.id.btn_myinfo_sure);
		TextView cancel = (TextView) findViewById(R.id.btn_myinfo_cancel);
		String[] values = new String[data.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = data.get(i).getValue();
		}
		wvType.setAdapter(new StrericWheelAdapter(values));
		wvType.setCurrentItem(0);
		sure.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	public void setAddresskListener(OnAddressCListener onAddressCListener) {
		this.onAddressCListener = onAddressCListener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_myinfo_sure) {
			int index = wvType.getCurrentItem();
			onAddressCListener.confirm(index, mData.get(index));
		} else {
			onAddressCListener.cancel();
		}
	}

	public interface OnAddressCListener {
		void confirm(int area, CouponTypeInfo sourceBean);

		void cancel();
	}
}
