/* Stand-in for the Baidu map SDK, a renderer whose native libraries can't load on the JVM. */
package com.baidu.mapapi;

import android.content.Context;

/**
 * 百度地图 SDK 的替身: 真正的 SDK 是一个渲染器, 它的本地库在 JVM 上无法加载。
 * 没有本地地图引擎可初始化, 所以这里什么也不做。
 */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
