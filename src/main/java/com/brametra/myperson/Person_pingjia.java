/*
 * Shows the evaluation screen from the shop_pingjia layout, sets its header title, and wires the
 * header back button to close the activity; nothing else on the screen gets behavior here.
 */
package com.brametra.myperson;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brametra.app.R;

/**
 *   ============评价===========
 */
public class Person_pingjia extends Activity{

	private TextView tv;
	private RadioButton radio;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_pingjia);
		tv = (TextView) findViewById(R.id.radio_text);
		tv.setText("评价");
		radio = (RadioButton) findViewById(R.id.head_back);
		radio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
