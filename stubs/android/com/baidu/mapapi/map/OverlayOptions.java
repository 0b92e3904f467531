/* Stand-in for the Baidu map SDK, a renderer whose native libraries can't load on the JVM. */
package com.baidu.mapapi.map;

/**
 * 百度地图 SDK 的替身(本地渲染库在 JVM 上无法加载): 覆盖物选项的基类。
 */
public abstract class OverlayOptions {
}
