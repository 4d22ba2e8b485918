/*
 * Shows the bills screen with a back button and two tab buttons, property and stop, sharing one
 * click listener and a frame layout. Only the back button changes anything: it closes the screen.
 */
package com.brametra.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.brametra.app.R;

/*
 * 我的账单
 */
public class MyBills extends Activity implements View.OnClickListener {

	private RadioButton back, bills_property, bills_stop;
	private FrameLayout contFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.left_and_right_switch);
		initview();
	}

	private void initview() {
		back = (RadioButton) findViewById(R.id.head_back);
		bills_property = (RadioButton) findViewById(R.id.mybills_property);
		bills_stop = (RadioButton) findViewById(R.id.mybills_stop);
		contFragment = (FrameLayout) findViewById(R.id.mybills_frameLayout);

		back.setOnClickListener(this);
		bills_property.setOnClickListener(this);
		bills_stop.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The tab buttons are routed here too but fall into default.
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;

		default:
			break;
		}
	}

}
