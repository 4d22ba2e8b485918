/*
 * Supplies RongIM with user names and portraits from the local LoadUserContext table, through a
 * lazily created singleton. init must run before getInstance returns anything, and
 * setOtherListener registers this object as the provider with caching turned on.
 */
package com.brametra.app;

import android.content.Context;
import android.net.Uri;

import io.rong.app.database.UserInfos;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/**
 * 融云事件监听：用户信息由本地用户库（LoadUserContext）提供。
 */
public class RongCloudEvent implements RongIM.UserInfoProvider {

	private static RongCloudEvent mRongCloudInstance;

	/**
	 * 初始化
	 */
	public static void init(Context context) {
		if (mRongCloudInstance == null) {
			mRongCloudInstance = new RongCloudEvent();
		}
	}

	public static RongCloudEvent getInstance() {
		return mRongCloudInstance;
	}

	/**
	 * 连接之后设置的监听
	 */
	public void setOtherListener() {
		RongIM.setUserInfoProvider(this, true);
	}

	/**
	 * 用户信息提供者：从本地用户库取
	 */
	@Override
	public UserInfo getUserInfo(String userId) {
		UserInfos infos = LoadUserContext.getInstance().getUserInfosById(userId);
		if (infos == null) {
			// A user missing from the local table produces null, not a placeholder.
			return null;
		}
		// A null portrait stays null instead of being parsed into a Uri.
		Uri portrait = infos.getPortrait() == null ? null : Uri.parse(infos.getPortrait());
		return new UserInfo(infos.getUserid(), infos.getUsername(), portrait);
	}
}
