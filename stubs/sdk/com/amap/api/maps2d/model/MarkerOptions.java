/*
 * Stand-in for AMap 2D's MarkerOptions (the map SDK cannot be had here): a marker's place.
 */
package com.amap.api.maps2d.model;

public class MarkerOptions {

	private LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}
}
