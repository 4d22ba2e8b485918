/*
 * Read-only group member entry holding the account name, nickname and portrait address as strings.
 */
package com.brametra.myclass;

/**
 * 群成员。
 */
public class GroupMemberInfos {
	private String username;
	private String nick;
	private String portrait;

	public String getUsername() {
		return username;
	}

	public String getNick() {
		return nick;
	}

	public String getPortrait() {
		return portrait;
	}
}
