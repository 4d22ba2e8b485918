/*
 * Holds an in-memory cookie list and stores one cookie string in the private SharedPreferences
 * file "cookie" under the key "cookie". loadCookie returns an empty string when nothing has been
 * saved, and AdressActivity sends that value as its Cookie header.
 */
package com.brametra.address;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class Utils {
	private static List<Cookie> cookies;
	

	/**
	 * 获取HTTPCLient中的Cookie信息
	 * 
	 * @return
	 */
	public static List<Cookie> getCookies() {
		// Returns a new empty list while none has been set, so callers never receive null.
		return cookies != null ? cookies : new ArrayList<Cookie>();
	}

	/**
	 * 设置HTTPCLient访问后的Cookie信息
	 * 
	 * @param httpCookies
	 */
	public static void setCookies(List<Cookie> httpCookies) {
		cookies = httpCookies;
	}

	/**
	 * 保存Cookie信息至手机中
	 * 
	 * @param context
	 * @param result
	 */
	public static void saveCookie(Context context, StringBuffer result) {
		SharedPreferences setting = context.getSharedPreferences("cookie",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("cookie", result.toString());
		editor.commit();
	}

	/**
	 * 获取手机中保存的Cookie信息
	 * 
	 * @param context
	 * @return
	 */
	public static String loadCookie(Context context) {
		SharedPreferences setting = context.getSharedPreferences("cookie",
				Context.MODE_PRIVATE);
		return setting.getString("cookie", "");
	}

}
