/*
 * A location-map screen built on LocationMapActivity in which every override is empty or returns a
 * default: content view 0, a null MapView, false from handleMessage, and no data or click
 * handling.
 */
package com.brametra.app.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.amap.api.maps2d.MapView;

/**
 * 实时位置共享界面
 */
public class RealTimeLocationActivity extends LocationMapActivity implements View.OnClickListener {

	@Override
	protected int getContentView() {
		return 0;
	}

	@Override
	protected MapView initView(Bundle savedInstanceState) {
		return null;
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onClick(View v) {
	}
	
}
