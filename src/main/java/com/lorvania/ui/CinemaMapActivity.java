/*
 * Map screen for one cinema: it reads a Cinemas object from the intent and shows its name in the
 * title bar. When both coordinates are present and parse as numbers, it centres the map on them
 * and adds one marker. The map view is told of each resume, pause and destroy of the activity.
 */
package com.lorvania.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorvania.R;
import com.lorvania.api.entity.Cinemas;
import com.lorvania.common.BaseActivity;

/**
 * 影院地图: 以影院的经纬度为中心, 放一个标注。
 */
@ContentView(R.layout.cinema_map)
public class CinemaMapActivity extends BaseActivity {

	@ViewInject(R.id.common_title_center_txt)
	private TextView title;
	@ViewInject(R.id.common_title_left_img)
	private ImageView limage;
	@ViewInject(R.id.cinema_mapview)
	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the annotated fields and binds backFn to the title bar's left image; the fields
		// are null before this call.
		ViewUtils.inject(this);
		limage.setImageResource(R.drawable.left);

		// The "cinema" extra is required, since its name is read without a null check.
		Cinemas cinema = (Cinemas) getIntent().getSerializableExtra("cinema");
		title.setText(cinema.getCinemaName());
		// 没有坐标的影院只显示空地图
		if (cinema.getLatitude() != null && cinema.getLongitude() != null) {
			// Coordinates that are not numbers end in the empty catch, leaving the map uncentred
			// and without a marker.
			try {
				LatLng point = new LatLng(Double.parseDouble(cinema.getLatitude()),
						Double.parseDouble(cinema.getLongitude()));
				BaiduMap map = mapView.getMap();
				map.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
				map.addOverlay(new MarkerOptions().position(point).icon(
						BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)));
			} catch (NumberFormatException e) {
			}
		}
	}

	@OnClick(R.id.common_title_left_img)
	public void backFn(View view) {
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The map view is destroyed before the activity's own teardown.
		mapView.onDestroy();
		super.onDestroy();
	}
}
