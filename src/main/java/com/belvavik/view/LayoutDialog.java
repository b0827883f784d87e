/*
 * Shows a confirmation dialog with a title, an optional checkbox and confirm and cancel buttons,
 * all from one inflated layout. The constructor fills the texts and builds the Dialog, so show can
 * be called at once. The caller registers a callback with setOnClickListener, and confirm calls it
 * before dismissing. Each checkbox click writes its state to the shared Constant.remberinfo flag.
 */
package com.belvavik.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvavik.application.Constant;
import com.belvavik.application.R;

/**
 * 用户认证等layout对话框
 *
 */
public class LayoutDialog implements View.OnClickListener{
	private Context mContext;
	private Dialog mDialog;
	private View mDialogView;
	private onClickListener mListener;
	private TextView title;
	private CheckBox content;
	private TextView confirm;
	private TextView cancel;
	public LayoutDialog(Context context,String titleStr, String contentStr, String sureStr, String cancletStr){

		mContext = context;
		// The layout is inflated with a null parent because setContentView later places it in the
		// Dialog.
		mDialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_layout_authentication, null);
		title = (TextView) mDialogView.findViewById(R.id.tv_dialog_layout_confirm_title_auth);
		content = (CheckBox) mDialogView.findViewById(R.id.cb_rember_statue_auth);
		cancel = (TextView) mDialogView.findViewById(R.id.tv_dialog_layout_cancel_auth);
		confirm = (TextView) mDialogView.findViewById(R.id.tv_dialog_layout_confirm_auth);

		// Only the exact empty string hides the checkbox. INVISIBLE keeps its space, so the
		// buttons do not shift.
		if("".equals(contentStr)){
			content.setVisibility(View.INVISIBLE);
		}else{
			content.setText(contentStr);

		}
		title.setText(titleStr);

		confirm.setText(sureStr);
		cancel.setText(cancletStr);
		content.setOnClickListener(this);
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
		initDialog();
	}

	private void  initDialog(){
		mDialog = new Dialog(mContext, R.style.ShareDialog);
		// API 19 is the first level with the translucent status and navigation flags, so older
		// devices skip them.
		if (Build.VERSION.SDK_INT >= 19)
		{
			mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		mDialog.setContentView(mDialogView);
		// Touching outside does not close the dialog, so it closes through its buttons, the back
		// key or a call to dismiss.
		mDialog.setCanceledOnTouchOutside(false);
	}


	/**
	 * 显示dialog
	 */
	public void show(){
		if(mDialog!=null){
			mDialog.show();
		}
	}

	/**
	 * 隐藏dialog
	 */
	public void dismiss(){
		if(mDialog!=null){
			mDialog.dismiss();
		}
	}

	/**
	 * 判断dialog是否正在显示
	 * @return
	 */
	public boolean isShowing() {
		return mDialog.isShowing();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.cb_rember_statue_auth:
				// Because the flag is written on every click, it keeps the last state chosen even
				// if the dialog is then cancelled.
				Constant.remberinfo = content.isChecked();
				break;
			case R.id.tv_dialog_layout_confirm_auth:
				mListener.onClick();
				dismiss();
				break;
			case R.id.tv_dialog_layout_cancel_auth:
				dismiss();
				break;
		}
	}

	public interface onClickListener{
		public void onClick();
	}

	/**
	 * 按钮点击监听事件
	 * @param listener
	 */
	public void setOnClickListener(onClickListener listener){
		mListener = listener;
	}
}
