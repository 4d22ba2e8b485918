/*
 * Stand-in for AMap 2D's AMap controller (the map SDK cannot be had here): markers and camera
 * moves are only kept, nothing is drawn.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	private List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private CameraUpdate camera;

	AMap() {
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}
}
