/*
 * Holds a single shared image-suffix string.
 */
package com.lorvania.common;

public class ImageConstant {
	/** 图片后缀 */
	public static final String IMG_220 = "!220";
}
