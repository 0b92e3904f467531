/*
 * Formats today's date, or today moved by a number of days, with a caller-given SimpleDateFormat
 * pattern in the default locale.
 */
package com.lorvania.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * 今天，按 pattern 格式化
	 */
	public static String getNowDateStr(String pattern) {
		return getNextDateStr(pattern, 0);
	}

	/**
	 * 今天加 days 天，按 pattern 格式化
	 */
	public static String getNextDateStr(String pattern, int days) {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add carries over month and year ends, and a negative days value moves back in
		// time.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
	}
}
