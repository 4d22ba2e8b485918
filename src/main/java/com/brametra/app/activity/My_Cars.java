/*
 * Shows the car_message layout as a static screen; onCreate only sets the content view.
 */
package com.brametra.app.activity;

import android.app.Activity;
import android.os.Bundle;

import com.brametra.app.R;

/*
 * 我的爱车
 */
public class My_Cars extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_message);
	}
}
