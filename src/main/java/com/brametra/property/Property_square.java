/*
 * Shows the bbs_xlistview layout only; it loads no data and sets no listeners.
 */
package com.brametra.property;

import android.app.Activity;
import android.os.Bundle;

import com.brametra.app.R;

public class Property_square extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_xlistview);
	}
	
	
	
}
