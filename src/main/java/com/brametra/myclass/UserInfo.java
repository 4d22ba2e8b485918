/*
 * Read-only user record with every field a string, including the chat token and state. The class
 * has only getters and no constructor arguments.
 */
package com.brametra.myclass;

/**
 * 服务器返回的用户信息（登录、查找用户、好友与邻居列表），字段名即JSON键。state为"0"表示还不是好友。
 */
public class UserInfo {
	private String id;
	private String rongtoken;
	private String username;
	private String nick;
	private String sex;
	private String skills;
	private String produce;
	private String portrait;
	private String state;

	public String getId() {
		return id;
	}

	public String getRongtoken() {
		return rongtoken;
	}

	public String getUsername() {
		return username;
	}

	public String getNick() {
		return nick;
	}

	public String getSex() {
		return sex;
	}

	public String getSkills() {
		return skills;
	}

	public String getProduce() {
		return produce;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getState() {
		return state;
	}

	@Override
	public String toString() {
		// rongtoken is left out of the text, so printing this object does not show the chat token.
		return "UserInfo [id=" + id + ", username=" + username + ", nick=" + nick
				+ ", sex=" + sex + ", skills=" + skills + ", produce=" + produce
				+ ", portrait=" + portrait + ", state=" + state + "]";
	}
}
