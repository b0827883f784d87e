package com.belvavik.util;

import java.util.regex.Pattern;

/**
 * 推送别名、标签的检查
 */
public class JpushUtils {

	/**
	 * 别名和标签只能是字母、数字、_、@、!、#、$、&、*、+、=、.、| 和中文
	 */
	public static boolean isValidTagAndAlias(String s) {
		Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_@!#$&*+=.|]+$");
		return p.matcher(s).matches();
	}

	public static boolean isEmpty(String s) {
		if (null == s)
			return true;
		if (s.length() == 0)
			return true;
		if (s.trim().length() == 0)
			return true;
		return false;
	}
}
