package com.belvavik.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtils {

	/**
	 * 时间戳（毫秒）转成 yyyy-MM-dd
	 */
	public static String timestampToDate(String millis) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(millis)));
	}

	/**
	 * yyyy-MM-dd 是否为存在的日期（2024-02-30 不是）
	 */
	public static boolean isDate(String date) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		df.setLenient(false);
		try {
			df.parse(date);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * 比较两个 yyyy-MM-dd 日期：a 晚于 b 返回 1，早于 b 返回 -1，同一天返回 0
	 */
	public static int compare_date(String a, String b) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date dt1 = df.parse(a);
			Date dt2 = df.parse(b);
			if (dt1.getTime() > dt2.getTime()) {
				return 1;
			} else if (dt1.getTime() < dt2.getTime()) {
				return -1;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
