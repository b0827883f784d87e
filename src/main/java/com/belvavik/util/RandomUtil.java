package com.belvavik.util;

import java.util.Random;

public class RandomUtil {

	/**
	 * 从 param 中随机取 count 个不重复的数字组成一个整数，例如 {0..9} 取 6 个得到 401938
	 */
	public static int getNotSimple(int[] param, int count) {
		Random rand = new Random();
		for (int i = param.length; i > 1; i--) {
			int index = rand.nextInt(i);
			int tmp = param[index];
			param[index] = param[i - 1];
			param[i - 1] = tmp;
		}
		int result = 0;
		for (int i = 0; i < count; i++) {
			result = result * 10 + param[i];
		}
		return result;
	}
}
