/*
 * Stand-in for AMap 2D's CameraUpdate (the map SDK cannot be had here): a centre and a zoom.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public class CameraUpdate {

	private LatLng target;
	private float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
