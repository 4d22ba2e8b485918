/*
 * Shows the income_detail layout only; no views are looked up and no data is loaded.
 */
package com.brametra.app.activity;

import android.app.Activity;
import android.os.Bundle;

import com.brametra.app.R;

/*
 * 我已收入详情
 */
public class My_InOutcome extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.income_detail);
	}
}
