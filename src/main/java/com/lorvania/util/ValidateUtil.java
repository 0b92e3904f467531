package com.lorvania.util;

/**
 * 输入校验
 */
public class ValidateUtil {

	/**
	 * 11 位手机号码：1 开头，第二位 3-9
	 */
	public static boolean isMobile(String mobile) {
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/**
	 * 不为空且长度在 min 和 max 之间（含）
	 */
	public static boolean checkLength(String text, int min, int max) {
		return text != null && text.length() >= min && text.length() <= max;
	}
}
