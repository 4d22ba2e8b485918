/*
 * Read-only row for group lists that carries two id fields, a name, a tag and a portrait, all
 * strings. The class does not reconcile id with groupid.
 */
package com.brametra.myclass;

/**
 * 我的群与附近的群列表的一行，id与groupid都是群id。
 */
public class MyGroupInfos {
	private String id;
	private String groupid;
	private String name;
	private String tag;
	private String portrait;

	public String getId() {
		return id;
	}

	public String getGroupid() {
		return groupid;
	}

	public String getName() {
		return name;
	}

	public String getTag() {
		return tag;
	}

	public String getPortrait() {
		return portrait;
	}
}
