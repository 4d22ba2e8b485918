/*
 * Placeholder activity that shows the title_only layout with the heading "购物车". Its back button
 * finishes it.
 */
package com.brametra.surrund;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brametra.app.R;

/**
 * 购物车，只有标题栏
 */
public class Surround_Shopcar extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_only);
		TextView tv = (TextView) findViewById(R.id.radio_text);
		tv.setText("购物车");
		// title_only must contain head_back, or findViewById returns null and this call throws.
		findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
