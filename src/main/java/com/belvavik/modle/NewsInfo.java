package com.belvavik.modle;

/**
 * Reply of the unread-notice check: source is true while an unread notice exists.
 */
public class NewsInfo {
	private boolean source;

	public boolean isSource() {
		return source;
	}
}
