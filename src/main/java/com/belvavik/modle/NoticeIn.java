package com.belvavik.modle;

import java.util.List;

/**
 * Reply of the notice list: source holds one page of notices.
 */
public class NoticeIn {
	private List<NoticeInfo> source;

	public List<NoticeInfo> getSource() {
		return source;
	}
}
