/*
 * Shows the ehelp layout with a header back button that closes the screen.
 */
package com.brametra.myperson;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brametra.app.R;

/**
 * 检举投诉界面
 * */
public class Property_Ehelp extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ehelp);
		head_back1=(RadioButton) findViewById(R.id.head_back1);
		tousu=(TextView) findViewById(R.id.tousu);
		head_back1.setOnClickListener(this);
		tousu.setOnClickListener(this);
		tv=(TextView) findViewById(R.id.tv);
	}
	private RadioButton head_back1;
	private TextView tousu;
	private TextView tv;
	@Override
	public void onClick(View v) {
		// Only R.id.head_back1 has a case here, so a tap on tousu reaches this switch and changes
		// nothing.
		switch (v.getId()) {
		case R.id.head_back1:
			finish();
			break;
		
		}
	}
}
