/*
 * Runs a one-shot, high-accuracy AMap location fix as soon as the screen opens, shows the resolved
 * address and hands it back to the caller. The location listener fills the shared details field,
 * and the confirm button reads it. Pressing confirm before a successful callback finds details
 * null, shows a toast and still closes with the failure result set in onCreate. After a successful
 * fix, the caller receives an ADDAddressDetails under the "location" extra with result MESSAGE_OK.
 */
package com.brametra.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.brametra.app.R;
import com.brametra.myclass.ADDAddressDetails;

/**
 * 添加位置：定位当前地址，确定后作为"location"返回
 */
public class AddLocationActivity extends Activity implements View.OnClickListener {
	private RadioButton back;
	private TextView titles;
	private TextView addressText;
	private Button sure;
	/**
	 * 定位客户端
	 */
	private AMapLocationClient mLocationClient = null;
	private AMapLocationClientOption mLocationOption = null;
	// 定位到的地址，没有定位成功时为null
	private ADDAddressDetails details;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_location);
		// 返回或没有定位到地址时都返回失败
		setResult(AdressActivity.MESSAGE_Fail);
		back = (RadioButton) findViewById(R.id.head_back);
		titles = (TextView) findViewById(R.id.radio_text);
		addressText = (TextView) findViewById(R.id.location_address);
		sure = (Button) findViewById(R.id.location_sure);
		titles.setText("当前位置");
		back.setOnClickListener(this);
		sure.setOnClickListener(this);
		getLocation();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.location_sure:
			if (details == null) {
				Toast.makeText(this, "定位失败，请稍后重试！", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("location", details);
				setResult(AdressActivity.MESSAGE_OK, intent);
			}
			// This runs on both branches, so without a fix the activity still closes, returning
			// the failure result set in onCreate.
			finish();
			break;
		}
	}

	/**
	 * 配置相关，进行定位
	 */
	private void getLocation() {
		mLocationClient = new AMapLocationClient(getApplicationContext());
		mLocationOption = new AMapLocationClientOption();
		// 高精度模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 获取地址
		mLocationOption.setNeedAddress(true);
		// 只定位一次
		mLocationOption.setOnceLocation(true);
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.setLocationListener(new AMapLocationListener() {

			@Override
			public void onLocationChanged(AMapLocation location) {
				Log.e("", "location:" + location.getAddress());
				// An error code of 0 means the fix succeeded; any other value leaves details null,
				// so the confirm button reports failure.
				if (location.getErrorCode() == 0) {
					// A new object is built for each successful fix, filled from the result's
					// province, city, district, street and coordinates.
					details = new ADDAddressDetails();
					details.setProince(location.getProvince());
					details.setCity(location.getCity());
					details.setArea(location.getDistrict());
					details.setStreet(location.getStreet());
					details.setLat(location.getLatitude());
					details.setLng(location.getLongitude());
					addressText.setText(details.toString());
				} else {
					addressText.setText("定位失败");
				}
				// Stops the client after the first callback, whether it succeeded or not.
				mLocationClient.stopLocation();
			}
		});
		mLocationClient.startLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location again, covering the case where the activity closes before the callback
		// arrives.
		mLocationClient.stopLocation();
	}
}
