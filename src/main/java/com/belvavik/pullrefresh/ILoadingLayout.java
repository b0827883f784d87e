/*
 * Defines what a loading layout must offer: a refresh State to get and set, a content size, and a
 * callback for pull progress.
 */
package com.belvavik.pullrefresh;

public interface ILoadingLayout {

    public enum State {
        /**
         * 初始状态
         */
        NONE,
        /**
         * 重置
         */
        RESET,
        /**
         * 下拉刷新
         */
        PULL_TO_REFRESH,
        /**
         * 释放刷新
         */
        RELEASE_TO_REFRESH,
        /**
         * 正在刷新
         */
        REFRESHING,
        /**
         * 正在加载
         */
        @Deprecated LOADING,
        /**
         * 没有更多数据
         */
        NO_MORE_DATA
    }

    public State getState();

    public int getContentSize();

    public void setState(State state);

    /**
     * Takes the current pull amount as a float scale.
     */
    public void onPull(float scale);
}
