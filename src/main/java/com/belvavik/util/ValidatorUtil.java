package com.belvavik.util;

import java.util.regex.Pattern;

/**
 * 手机号、固定电话校验
 */
public class ValidatorUtil {

	// 手机号：1[3-9]开头的11位数字
	private static final String REGEX_MOBILE = "^1[3-9]\\d{9}$";

	// 固定电话：0开头的3-4位区号，可带“-”，7-8位号码，如 010-12345678、07551234567
	private static final String REGEX_TELEPHONE = "^0\\d{2,3}-?\\d{7,8}$";

	public static boolean isMobile(String mobile) {
		return Pattern.matches(REGEX_MOBILE, mobile);
	}

	public static boolean isTelephone(String telephone) {
		return Pattern.matches(REGEX_TELEPHONE, telephone);
	}
}
