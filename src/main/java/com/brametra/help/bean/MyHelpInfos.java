/*
 * Read-only row of the help list with string fields only. Nothing in the class parses createDate
 * or splits pictures, so both stay raw text.
 */
package com.brametra.help.bean;

/**
 * 求助列表的一行，id作为"helpId"传给求助详情，createDate为毫秒时间。
 */
public class MyHelpInfos {
	private String id;
	private String portrait;
	private String nick;
	private String address;
	private String createDate;
	private String titles;
	private String contents;
	private String pictures;

	public String getId() {
		return id;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getNick() {
		return nick;
	}

	public String getAddress() {
		return address;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getTitles() {
		return titles;
	}

	public String getContents() {
		return contents;
	}

	public String getPictures() {
		return pictures;
	}
}
