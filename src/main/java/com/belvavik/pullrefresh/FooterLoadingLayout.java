package com.belvavik.pullrefresh;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvavik.application.R;

/**
 * 上拉加载的底部：提示文字和进度条。
 */
public class FooterLoadingLayout extends LoadingLayout {

	private View mContent;
	private TextView mHint;
	private ProgressBar mProgress;

	public FooterLoadingLayout(Context context) {
		super(context, R.layout.pull_to_load_footer);
		mContent = findViewById(R.id.pull_to_load_footer_content);
		mHint = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
		mProgress = (ProgressBar) findViewById(R.id.pull_to_load_footer_progressbar);
		setState(State.RESET);
	}

	@Override
	public int getContentSize() {
		return mContent.getMeasuredHeight();
	}

	@Override
	protected void onStateChanged(State state) {
		mProgress.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case RELEASE_TO_REFRESH:
			mHint.setText("松开后加载");
			break;
		case REFRESHING:
			mHint.setText("正在加载...");
			break;
		default:
			mHint.setText("上拉可以加载更多");
			break;
		}
	}
}
