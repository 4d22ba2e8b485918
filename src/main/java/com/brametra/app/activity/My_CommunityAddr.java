/*
 * Shows the tool_listview layout, also used by My_Bills, without binding any views or data.
 */
package com.brametra.app.activity;

import android.app.Activity;
import android.os.Bundle;

import com.brametra.app.R;

/*
 * 常用地址
 */
public class My_CommunityAddr extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tool_listview);
	}
}
