/* Stand-in for the Baidu map SDK, a renderer whose native libraries can't load on the JVM. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 百度地图 SDK 的替身(本地渲染库在 JVM 上无法加载): 地图状态的变更, 这里只有新的中心点。
 */
public class MapStatusUpdate {
	final LatLng target;

	MapStatusUpdate(LatLng target) {
		this.target = target;
	}
}
