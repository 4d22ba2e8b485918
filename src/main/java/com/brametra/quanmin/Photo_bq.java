/*
 * Displays a single drawable resource, with a back button that finishes the activity.
 */
package com.brametra.quanmin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.brametra.app.R;

/**
 * 查看图片（图片资源由"oo"传入）
 */
public class Photo_bq extends Activity {
	private RadioButton back;
	private ImageView img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_bq);
		back = (RadioButton) findViewById(R.id.head_back);
		img = (ImageView) findViewById(R.id.photo_bq_img);
		// Falls back to the app icon when the "oo" extra is absent. The value must be a drawable
		// resource id.
		img.setImageResource(getIntent().getIntExtra("oo", R.drawable.icon));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
