/* Stand-in for the Baidu map SDK, a renderer whose native libraries can't load on the JVM. */
package com.baidu.mapapi.map;

/**
 * 百度地图 SDK 的替身(本地渲染库在 JVM 上无法加载): 标注图标, 这里只记住图片的资源 id。
 */
public class BitmapDescriptor {
	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
