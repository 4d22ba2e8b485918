/*
 * Stand-in for AMap 2D's LatLng (the map SDK cannot be had here).
 */
package com.amap.api.maps2d.model;

public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
