/*
 * Shows one conversation screen: it inflates the conversation layout, makes the header back button
 * close the screen, and sets the header text from the "title" query parameter of the launching
 * intent's data URI.
 */
package com.brametra.app.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brametra.app.R;

/**
 * 会话界面。
 */
public class ConversationActivity extends FragmentActivity{
	
	private RadioButton back;
	private TextView title_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation);
		// The views must be looked up before initData runs, because initData writes into title_tv.
		initview();
		initData();
	}

	private void initData() {
		//获得群名
		String title = getIntent().getData().getQueryParameter("title");
		title_tv.setText(title);
	}
	
	private void initview() {
		back = (RadioButton) findViewById(R.id.head_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ConversationActivity.this.finish();
			}
		});
		title_tv = (TextView) findViewById(R.id.radio_text);
	}
}
