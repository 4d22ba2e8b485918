/*
 * Base activity that owns a 2D MapView and forwards each lifecycle step to it (create, resume,
 * pause, save state and destroy), so a subclass only supplies the layout, the map view and its
 * data. Messages posted to mHandler reach the subclass's handleMessage.
 */
package com.brametra.app.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.amap.api.maps2d.MapView;

/**
 * 地图界面的基类：子类给出布局、地图控件和数据，消息由 handleMessage 处理。
 */
public abstract class LocationMapActivity extends Activity implements Handler.Callback {

	protected MapView mMapView;
	protected Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView so the subclass can find the MapView in it.
		setContentView(getContentView());
		// Created before initView and initData so both can already post messages.
		mHandler = new Handler(this);
		mMapView = initView(savedInstanceState);
		// The map view receives the saved state before initData runs.
		mMapView.onCreate(savedInstanceState);
		initData();
	}

	protected abstract int getContentView();

	protected abstract MapView initView(Bundle savedInstanceState);

	protected abstract void initData();

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
}
