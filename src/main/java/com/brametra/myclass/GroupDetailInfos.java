/*
 * Read-only group detail with only string fields. Nothing here interprets type, so any owner or
 * member check is done by the code that reads it.
 */
package com.brametra.myclass;

/**
 * 群详情，type为"0"群主，"1"成员，其他为未加入。
 */
public class GroupDetailInfos {
	private String groupid;
	private String name;
	private String tag;
	private String produce;
	private String portrait;
	private String province;
	private String city;
	private String area;
	private String street;
	private String communityname;
	private String type;

	public String getGroupid() {
		return groupid;
	}

	public String getName() {
		return name;
	}

	public String getTag() {
		return tag;
	}

	public String getProduce() {
		return produce;
	}

	public String getPortrait() {
		return portrait;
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

	public String getCommunityname() {
		return communityname;
	}

	public String getType() {
		return type;
	}
}
