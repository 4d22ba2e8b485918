/*
 * Shows one place on an AMap 2D map. The coordinates arrive as the string extras "lat" and "lng";
 * a marker is placed there and the camera jumps to it at zoom 16. Each activity lifecycle callback
 * is passed on to the MapView, which needs them to create, pause, resume, save and release its
 * map.
 */
package com.brametra.address;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.brametra.app.R;

/**
 * 在地图上显示活动地点（经纬度由"lng"、"lat"传入）
 */
public class AddressMarketActivity extends Activity {
	private RadioButton back;
	private TextView titles;
	private MapView mapView;
	private AMap aMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_market);
		back = (RadioButton) findViewById(R.id.head_back);
		titles = (TextView) findViewById(R.id.radio_text);
		mapView = (MapView) findViewById(R.id.market_map);
		// The MapView must receive the saved state here, before getMap is used below; the later
		// lifecycle overrides keep the map in step with the activity.
		mapView.onCreate(savedInstanceState);
		titles.setText("活动地点");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Both extras must be present, numeric strings; a missing extra gives null and parseDouble
		// throws.
		double lat = Double.parseDouble(getIntent().getStringExtra("lat"));
		double lng = Double.parseDouble(getIntent().getStringExtra("lng"));
		LatLng latLng = new LatLng(lat, lng);
		aMap = mapView.getMap();
		// 标出地点并移到中间
		aMap.addMarker(new MarkerOptions().position(latLng));
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
