/*
 * Parking screen that only shows the left-and-right switch layout.
 */
package com.brametra.property;

import android.app.Activity;
import android.os.Bundle;

import com.brametra.app.R;

//停车
public class Property_StopCar extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.left_and_right_switch);
		super.onCreate(savedInstanceState);
	}

}
