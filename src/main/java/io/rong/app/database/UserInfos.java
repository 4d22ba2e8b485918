/*
 * Holds one locally stored user: the constructor sets all five fields, username and portrait can
 * be changed afterwards, and id, userid and status keep their constructed values; id has no
 * getter.
 */
package io.rong.app.database;

/**
 * 本地保存的用户信息：userid为用户账号（主键），username为显示的昵称，portrait为头像地址
 */
public class UserInfos {
	private Long id;
	private String userid;
	private String username;
	private String portrait;
	private String status;

	public UserInfos(Long id, String userid, String username, String portrait, String status) {
		this.id = id;
		this.userid = userid;
		this.username = username;
		this.portrait = portrait;
		this.status = status;
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getStatus() {
		return status;
	}
}
