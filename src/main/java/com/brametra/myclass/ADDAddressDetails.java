/*
 * Mutable, serializable address from a location fix: four text parts for the region, a community
 * name, and latitude and longitude as doubles. Each field has a plain getter and setter.
 */
package com.brametra.myclass;

import java.io.Serializable;

/**
 * 定位得到的地址，作为Intent附加数据"location"传递。
 */
public class ADDAddressDetails implements Serializable {
	/**
	 * A fixed version id, so a serialized instance still reads back after compatible changes to
	 * the class.
	 */
	private static final long serialVersionUID = 1L;
	private String proince;
	private String city;
	private String area;
	private String street;
	private String community;
	private double lat;
	private double lng;

	public String getProince() {
		return proince;
	}

	public void setProince(String proince) {
		this.proince = proince;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	/**
	 * 可读的地址（省市区街道），为null的部分按""处理。
	 */
	@Override
	public String toString() {
		// Parts are joined with no separator, and community, lat and lng are left out. With
		// proince "P", city null, area "A" and street "S", the result is "PAS".
		return (proince == null ? "" : proince) + (city == null ? "" : city)
				+ (area == null ? "" : area) + (street == null ? "" : street);
	}
}
