/*
 * Small static helpers for string emptiness and the app's version code.
 */
package com.lorvania.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用工具
 */
public class AppUtil {

	/**
	 * Whitespace-only text does not count as empty.
	 */
	public static boolean isEmpty(String text) {
		return text == null || "".equals(text);
	}

	/**
	 * 应用的 versionCode，取不到时为 1
	 */
	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 1;
		}
	}
}
