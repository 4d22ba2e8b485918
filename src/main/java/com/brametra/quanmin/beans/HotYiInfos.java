/*
 * Post row whose string fields are read through getters. zancount is the only field with a setter,
 * so it is the one value that can be changed in place without reloading the row.
 */
package com.brametra.quanmin.beans;

/**
 * 帖子，time为毫秒时间，pictures为逗号分隔的图片地址。
 */
public class HotYiInfos {
	private String id;
	private String portrait;
	private String nick;
	private String city;
	private String content;
	private String time;
	private String pictures;
	private String zancount;

	public String getId() {
		return id;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getNick() {
		return nick;
	}

	public String getCity() {
		return city;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getPictures() {
		return pictures;
	}

	public String getZancount() {
		return zancount;
	}

	public void setZancount(String zancount) {
		this.zancount = zancount;
	}
}
