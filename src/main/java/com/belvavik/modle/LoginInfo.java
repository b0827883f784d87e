package com.belvavik.modle;

/**
 * Reply of Login (source carries only access_token) and of GetShopInfo (source is the whole shop).
 */
public class LoginInfo {
	private UserInfo source;

	public UserInfo getSource() {
		return source;
	}
}
