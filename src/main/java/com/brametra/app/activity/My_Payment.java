/*
 * Shows the payfor_zhifu_items layout only, without looking up views or loading any records.
 */
package com.brametra.app.activity;

import android.app.Activity;
import android.os.Bundle;

import com.brametra.app.R;

/*
 * 我的支付记录
 */
public class My_Payment extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payfor_zhifu_items);
	}
}
