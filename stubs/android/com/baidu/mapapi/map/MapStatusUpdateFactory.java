/* Stand-in for the Baidu map SDK, a renderer whose native libraries can't load on the JVM. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 百度地图 SDK 的替身(本地渲染库在 JVM 上无法加载): 生成地图状态的变更。
 */
public class MapStatusUpdateFactory {

	/** 把地图中心移到 latLng */
	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(latLng);
	}
}
