/*
 * Stand-in for AMap's AMapLocationClient (the location SDK cannot be had here): the location
 * device. startLocation reports, on the main thread, the fix of System property "amap.location"
 * ("lat,lng,province,city,district,street,address"); without it, a fix with error code 12.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

	private AMapLocationClientOption option;
	private AMapLocationListener listener;
	private boolean started;

	public AMapLocationClient(Context context) {
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (started && listener != null) {
					String fix = System.getProperty("amap.location");
					listener.onLocationChanged(fix == null ? new AMapLocation(12) : new AMapLocation(fix));
				}
			}
		});
	}

	public void stopLocation() {
		started = false;
	}
}
