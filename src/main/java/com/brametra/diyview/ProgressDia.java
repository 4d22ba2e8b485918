/*
 * A progress dialog in the holo light theme whose one-argument constructor adds a wait-for-server
 * message and ignores touches outside it.
 */
package com.brametra.diyview;

import android.app.ProgressDialog;
import android.content.Context;

/*
 *自定义加载小窗体
 */
public class ProgressDia extends ProgressDialog{
	public ProgressDia(Context context, int theme) {
		super(context, theme);
	}

	public ProgressDia(Context context) {
		super(context, THEME_HOLO_LIGHT);
		this.setMessage("正在请求服务器，请稍后...");
		this.setCanceledOnTouchOutside(false);
	}
}
