/*
 * Converts dp to pixels with the screen density, rounded: 3 dp at density 1.5 gives 5.
 */
package com.lorvania.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DisplayUtil {

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
