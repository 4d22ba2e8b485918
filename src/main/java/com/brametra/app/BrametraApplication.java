/*
 * Process-wide singleton that starts the analytics and Rong IM libraries, keeps a list of open
 * activities so exit() can close them all, and stores the user's login, profile, community and
 * location values. Each getter and setter goes straight to the "UserInfo" shared preferences, not
 * to the same-named instance fields, so values persist across restarts and every caller sees one
 * copy. The static instance and sp are set only in onCreate, so getmInstances() and every accessor
 * must not be used before the application has been created.
 */
package com.brametra.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.brametra.address.Utils;
import com.brametra.tools.FileUtils;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.message.provider.ContactNotificationMessageProvider;
import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

public class BrametraApplication extends Application {
	private static BrametraApplication mInstances;
	private SharedPreferences sp;
	private static Context applicationContext;
	private List<Activity> list = new ArrayList<Activity>();
	// 经纬度
	private String lng, lat, city, province, area, street, zan, produce, rongtoken;
	// 个人信息
	private String nick, sex, portrait, username, skills, communityid, id, communityName;

	public void onCreate() {
		super.onCreate();
		// Set before anything else so the static accessor returns this instance from here on.
		mInstances = this;
		applicationContext = this;
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);// 统计模式
		MobclickAgent.startWithConfigure(
				new MobclickAgent.UMAnalyticsConfig(this, "YOUR_UMENG_APP_KEY", ""));// 配置
		RongIM.init(this);
		// Opened before LoadUserContext.init, so the preference accessors are ready by the time it
		// runs; any accessor reached before this line would hit a null sp.
		sp = applicationContext.getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
		RongIM.registerMessageTemplate(new ContactNotificationMessageProvider());
		LoadUserContext.init(this);
	}

	public static BrametraApplication getmInstances() {
		return mInstances;
	}

	/**
	 * Duplicates are kept; RemoveActivity drops one matching entry per call and does nothing when
	 * the activity is absent.
	 */
	public void AddActivity(Activity activity) {
		list.add(activity);
	}

	public void RemoveActivity(Activity activity) {
		list.remove(activity);
	}

	/**
	 * Finishes every registered activity and empties the list, then blanks the login, community and
	 * location keys. sex, portrait, skills, produce, city, province, area and zan keep their values.
	 */
	public void exit() {
		// Walks by index and skips null slots; clear() below empties the list whatever each
		// activity's own RemoveActivity call does later.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) != null) {
				list.get(i).finish();
			}
		}
		list.clear();
		// Each setter commits on its own, so this block performs nine separate synchronous writes
		// to the preferences file.
		setCommunityid("");
		setCommunityName("");
		setId("");
		setLat("");
		setLng("");
		setStreet("");
		setNick("");
		setUsername("");
		setRongtoken("");
		Utils.saveCookie(this, new StringBuffer(""));
		FileUtils.deleteIcon();
	}

	/**
	 * 获取智能社区名字
	 * 
	 * @return
	 */
	public String getCommunityName() {

		return sp.getString("communityName", "");
	}

	/**
	 * 设置智能社区名字
	 */
	public void setCommunityName(String communityName) {

		// commit() writes synchronously before returning, so a getter called right after sees the
		// new value.
		sp.edit().putString("communityName", communityName).commit();
	}

	/**
	 * 获取 经度 纬度 username nick
	 * 
	 * @return
	 */
	public String getLat() {

		return sp.getString("lat", "");
	}

	public void setLat(String lat) {

		sp.edit().putString("lat", lat).commit();
	}

	public String getLng() {

		return sp.getString("lng", "");
	}

	public void setLng(String lng) {

		sp.edit().putString("lng", lng).commit();
	}

	public String getUsername() {

		return sp.getString("username", "");
	}

	public void setUsername(String username) {

		sp.edit().putString("username", username).commit();
	}

	public String getNick() {

		return sp.getString("nick", "");
	}

	public void setNick(String nick) {

		sp.edit().putString("nick", nick).commit();
	}

	/**
	 * 个人信息
	 * 
	 * @return
	 */
	public String getSex() {

		// Getters with a non-empty default (sex, skills, produce, city) return that text only when
		// the key was never written; an explicit "" stored by a setter comes back as "".
		return sp.getString("sex", "未填写");
	}

	public void setSex(String sex) {

		sp.edit().putString("sex", sex).commit();
	}

	public String getPortrait() {

		return sp.getString("portrait", "");
	}

	public void setPortrait(String portrait) {

		sp.edit().putString("portrait", portrait).commit();
	}

	public String getSkills() {

		return sp.getString("skills", "未填写");
	}

	public void setSkills(String skills) {

		sp.edit().putString("skills", skills).commit();
	}

	public String getProduce() {

		return sp.getString("produce", "这个人很懒，什么都没写！");
	}

	public void setProduce(String produce) {

		sp.edit().putString("produce", produce).commit();
	}

	public String getRongtoken() {

		return sp.getString("rongtoken", "");
	}

	public void setRongtoken(String rongtoken) {

		sp.edit().putString("rongtoken", rongtoken).commit();
	}

	public String getCommunityid() {

		return sp.getString("communityid", "");
	}

	public void setCommunityid(String communityid) {

		sp.edit().putString("communityid", communityid).commit();
	}

	/**
	 * 地址信息
	 * 
	 * @return
	 */
	public String getProvince() {

		return sp.getString("province", "");
	}

	public void setProvince(String province) {

		sp.edit().putString("province", province).commit();
	}

	public String getCity() {

		return sp.getString("city", "成都市");
	}

	public void setCity(String city) {

		sp.edit().putString("city", city).commit();
	}

	public String getArea() {

		return sp.getString("area", "");
	}

	public void setArea(String area) {

		sp.edit().putString("area", area).commit();
	}

	public String getStreet() {

		return sp.getString("street", "");
	}

	public void setStreet(String street) {

		sp.edit().putString("street", street).commit();
	}

	public String getZan() {

		return sp.getString("zan", "");
	}

	public void setZan(String zan) {

		sp.edit().putString("zan", zan).commit();
	}

	public String getId() {

		return sp.getString("id", "");
	}

	public void setId(String id) {

		sp.edit().putString("id", id).commit();
	}

	public boolean isfirst() {
		// Reads a separate "first_pref" file, not sp; nothing in this class writes isFirstIn, so
		// it returns true until some other code stores false.
		return getSharedPreferences("first_pref", MODE_PRIVATE)
				.getBoolean("isFirstIn", true);
	}

}
