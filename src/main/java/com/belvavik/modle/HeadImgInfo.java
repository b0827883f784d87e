package com.belvavik.modle;

/**
 * Reply of the head photo upload: source is the address of the stored photo.
 */
public class HeadImgInfo {
	private String source;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
