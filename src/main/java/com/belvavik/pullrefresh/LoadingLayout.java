package com.belvavik.pullrefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * 头部和底部加载布局的基类：保存当前状态，状态变化时交给子类刷新文字和进度条。
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private State mCurState = State.NONE;

	public LoadingLayout(Context context, int layoutId) {
		super(context);
		LayoutInflater.from(context).inflate(layoutId, this);
	}

	@Override
	public State getState() {
		return mCurState;
	}

	@Override
	public void setState(State state) {
		if (mCurState != state) {
			mCurState = state;
			onStateChanged(state);
		}
	}

	@Override
	public void onPull(float scale) {
	}

	protected abstract void onStateChanged(State state);
}
