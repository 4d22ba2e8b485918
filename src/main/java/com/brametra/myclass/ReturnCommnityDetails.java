/*
 * Read-only nearby community row. lat and lng are strings, so they must be parsed before any
 * arithmetic, unlike the double coordinates in ADDAddressDetails.
 */
package com.brametra.myclass;

/**
 * 附近小区列表的一行，全部按文本保存。
 */
public class ReturnCommnityDetails {
	private String communityName;
	private String lat;
	private String lng;
	private String province;
	private String city;
	private String area;
	private String street;

	public String getCommunityName() {
		return communityName;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}

	public String getStreet() {
		return street;
	}
}
