/*
 * Stand-in for AMap's AMapLocationListener (the location SDK cannot be had here).
 */
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
