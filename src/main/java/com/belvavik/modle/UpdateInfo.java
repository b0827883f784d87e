package com.belvavik.modle;

import java.io.Serializable;

/**
 * The newest app version. Serializable, so it can go into an Intent extra.
 */
public class UpdateInfo implements Serializable {
	private int Version;//最新版本号
	private String DownloadUrl;//安装包地址

	public int getVersion() {
		return Version;
	}

	public String getDownloadUrl() {
		return DownloadUrl;
	}
}
