/*
 * Read-only holder for one help request's details. Every field is a String, including the time and
 * the picture list, and the fields have no setters.
 */
package com.brametra.help.bean;

/**
 * 求助详情，times为毫秒时间，picture为逗号分隔的图片地址。
 */
public class HelpDetailsInfo {
	private String portrait;
	private String nick;
	private String times;
	private String address;
	private String titles;
	private String contents;
	private String picture;

	public String getPortrait() {
		return portrait;
	}

	public String getNick() {
		return nick;
	}

	public String getTimes() {
		return times;
	}

	public String getAddress() {
		return address;
	}

	public String getTitles() {
		return titles;
	}

	public String getContents() {
		return contents;
	}

	public String getPicture() {
		return picture;
	}

	@Override
	public String toString() {
		// portrait is left out of the text.
		return "HelpDetailsInfo [nick=" + nick + ", times=" + times
				+ ", address=" + address + ", titles=" + titles + ", contents="
				+ contents + ", picture=" + picture + "]";
	}
}
