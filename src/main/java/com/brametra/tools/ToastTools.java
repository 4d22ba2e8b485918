/*
 * Shows a short Toast telling the user they are not logged in and should log in.
 */
package com.brametra.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示框工具
 * 
 */
public class ToastTools {
	/**
	 * 用户没有登录提示框
	 * 
	 * @param context
	 */
	public static void NoLogin(Context context) {
		Toast.makeText(context, "您当前未登录，请登录！", Toast.LENGTH_SHORT).show();
	}
}
