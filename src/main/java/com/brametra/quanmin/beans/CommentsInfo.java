/*
 * Read-only comment row with all string fields. CommentsAdapter shows tousername when nick is null
 * and passes time to the date formatter.
 */
package com.brametra.quanmin.beans;

/**
 * 帖子评论，tousername为评论人，time为毫秒时间。
 */
public class CommentsInfo {
	private String tousername;
	private String nick;
	private String portrait;
	private String commentcontent;
	private String time;

	public String getTousername() {
		return tousername;
	}

	public String getNick() {
		return nick;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getCommentcontent() {
		return commentcontent;
	}

	public String getTime() {
		return time;
	}
}
