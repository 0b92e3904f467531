/* Stand-in for the Baidu map SDK, a renderer whose native libraries can't load on the JVM. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * 百度地图 SDK 的替身: 真正的 MapView 由本地渲染库绘制地图, 那些库在 JVM 上无法加载。
 * 这里只画一个占位图: 纯色底, 中间是标注图标, 下面写着中心点的纬度和经度。
 */
public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(16 * getResources().getDisplayMetrics().density);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** 地图中心, 没有设置时为 null */
	public LatLng getCenter() {
		return map.center;
	}

	/** 标注图标的资源 id, 没有标注时为 0 */
	public int getMarkerResource() {
		return map.marker == null || map.marker.icon == null ? 0
				: map.marker.icon.resId;
	}

	// 没有地图引擎, 生命周期无事可做
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE6, 0xEE, 0xD8));
		int cx = getWidth() / 2;
		int cy = getHeight() / 2;
		if (getMarkerResource() != 0) {
			Drawable d = getContext().getDrawable(getMarkerResource());
			int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 48;
			int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 48;
			d.setBounds(cx - w / 2, cy - h, cx + w / 2, cy);
			d.draw(canvas);
		}
		LatLng center = getCenter();
		if (center != null) {
			canvas.drawText("纬度 " + center.latitude + "  经度 " + center.longitude,
					cx, cy + textPaint.getTextSize() * 1.5f, textPaint);
		}
	}
}
