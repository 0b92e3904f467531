/* Stand-in for the Baidu map SDK, a renderer whose native libraries can't load on the JVM. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 百度地图 SDK 的替身(本地渲染库在 JVM 上无法加载): 记住给它的中心点和标注, 由 MapView 画出来。
 */
public class BaiduMap {
	private final MapView view;
	LatLng center;
	MarkerOptions marker;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMapStatus(MapStatusUpdate update) {
		center = update.target;
		view.invalidate();
	}

	/** 只画一个标注: 保留最后加上的那个 */
	public void addOverlay(OverlayOptions options) {
		if (options instanceof MarkerOptions) {
			marker = (MarkerOptions) options;
			view.invalidate();
		}
	}
}
