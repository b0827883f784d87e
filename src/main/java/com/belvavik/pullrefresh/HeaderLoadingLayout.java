package com.belvavik.pullrefresh;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvavik.application.R;

/**
 * 下拉刷新的头部：提示文字、进度条和最后更新时间。
 */
public class HeaderLoadingLayout extends LoadingLayout {

	private View mContent;
	private TextView mHint;
	private TextView mTime;
	private ProgressBar mProgress;

	public HeaderLoadingLayout(Context context) {
		super(context, R.layout.pull_to_refresh_header);
		mContent = findViewById(R.id.pull_to_refresh_header_content);
		mHint = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
		mTime = (TextView) findViewById(R.id.pull_to_refresh_header_time);
		mProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_header_progressbar);
		setState(State.RESET);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mTime.setText(label);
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
			mHint.setText("松开后刷新");
			break;
		case REFRESHING:
			mHint.setText("正在加载...");
			break;
		default:
			mHint.setText("下拉可以刷新");
			break;
		}
	}
}
