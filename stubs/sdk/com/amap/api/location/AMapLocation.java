/*
 * Stand-in for AMap's AMapLocation (the location SDK cannot be had here): one fix with its
 * address parts; a failed fix has a non-zero error code and empty address parts.
 */
package com.amap.api.location;

public class AMapLocation {

	private double latitude;
	private double longitude;
	private String province = "";
	private String city = "";
	private String district = "";
	private String street = "";
	private String address = "";
	private int errorCode;

	AMapLocation(int errorCode) {
		this.errorCode = errorCode;
	}

	/** "lat,lng,province,city,district,street,address" */
	AMapLocation(String fix) {
		String[] p = fix.split(",", 7);
		latitude = Double.parseDouble(p[0].trim());
		longitude = Double.parseDouble(p[1].trim());
		province = p[2];
		city = p[3];
		district = p[4];
		street = p[5];
		address = p[6];
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getAddress() {
		return address;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
