package com.belvavik.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belvavik.application.R;

/**
 * 等待对话框
 *
 */
public class WattingDialog {
	private Context mContext;
	private Dialog mDialog;
	private View mDialogView;
	private ImageView watting;
	private AnimationDrawable anim;

	public WattingDialog(Context context){
		mContext = context;
		mDialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_watting, null);
		watting = (ImageView) mDialogView.findViewById(R.id.iv_watting_dialog);
		// The ImageView background in dialog_watting must be an AnimationDrawable, or this cast
		// throws.
		anim = (AnimationDrawable) watting.getBackground();
		initDialog();
	}

	private void  initDialog(){
		mDialog = new Dialog(mContext, R.style.WattingDialog);
		mDialog.setContentView(mDialogView);
		mDialog.setCanceledOnTouchOutside(false);
		// The back key cancels the dialog without cancel() below, so the animation stops here too.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				anim.stop();
			}
		});
	}


	/**
	 * 显示dialog
	 */
	public void show(){
		if(mDialog!=null){
			// The animation starts with show and stops with cancel, so it never runs while the
			// dialog is hidden.
			anim.start();
			mDialog.show();
		}
	}

	/**
	 * 隐藏dialog
	 */
	public void cancel(){
		if(mDialog!=null){
			anim.stop();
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

}
