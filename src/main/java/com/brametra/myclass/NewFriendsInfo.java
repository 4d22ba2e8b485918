/*
 * Read-only friend request or notice with string fields only. state stays a raw server string that
 * nothing in the class interprets.
 */
package com.brametra.myclass;

/**
 * 好友申请与通知：username为申请人，personusernmae（服务器字段即此拼写）为被申请人。
 */
public class NewFriendsInfo {
	private String username;
	private String personusernmae;
	private String nick;
	private String portrait;
	private String state;

	public String getUsername() {
		return username;
	}

	public String getPersonusernmae() {
		return personusernmae;
	}

	public String getNick() {
		return nick;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getState() {
		return state;
	}
}
