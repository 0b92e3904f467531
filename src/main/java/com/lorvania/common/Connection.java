/*
 * Holds package-wide network settings: static flags for connectivity and network type that other
 * classes read, page sizes, 30-second connect and read timeouts, HTTP method names, and the API
 * base URL, which is taken from the lorvania.server system property when that is set.
 */
package com.lorvania.common;

import com.alibaba.fastjson.JSONObject;

public class Connection {
	// 判断网络状态
	protected static boolean IS_CONNECT = false;
	protected static boolean IS_WIFI = false;
	protected static boolean IS_MOBILE = false;
	public static final String NET_TYPE_2G = "2g";
	public static final String NET_TYPE_3G = "3g";
	public static final String NET_TYPE_4G = "4g";
	protected static String CUR_NET_TYPE = "";

	// 分页条数
	protected static final int LARGE_PAGE_NUM = 20;
	protected static final int STANDARD_PAGE_NUM = 5;
	protected static final int MEDIUM_PAGE_NUM = 15;
	protected static final int SMALL_PAGE_NUM = 3;

	// 设置请求超时，单位毫秒
	protected static final int CONNECTTIMEOUT = 30 * 1000;
	protected static final int READTIMEOUT = 30 * 1000;

	// 请求方式
	protected static final String REQUEST_POST = "POST";
	protected static final String REQUEST_GET = "GET";

	protected static String MS_SERVER_URL = System.getProperty("lorvania.server", "http://api.example/ydp/app/");
	protected static String MS_IMG_URL = "";
	public static String SESSIONID = "YOUR_SESSION_ID";

	public static String getApiUrl() {
		return MS_SERVER_URL;
	}

	/**
	 * Returns the shared image base URL; the JSON argument does not change the result.
	 */
	public static String getImgUrl(JSONObject jsonData) {
		return MS_IMG_URL;

	}

}
