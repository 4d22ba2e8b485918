/*
 * Full-screen image viewer: it reads a path from the "qiang" extra that NewsAdapter fills, shows
 * it in an ImageShowView through BitmapUtils, and finishes when the back row is tapped.
 */
package com.brametra.property;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brametra.app.R;
import com.brametra.tools3.ImageShowView;
import com.lidroid.xutils.BitmapUtils;

public class Photo_1 extends Activity {
	private Button _button_fanhui;
	private LinearLayout fanhui;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nabiqnqu);
		ImageShowView img=(ImageShowView) findViewById(R.id.guolaiba);
		fanhui=(LinearLayout) findViewById(R.id.linear_layout_fanhui);
		Intent intent=getIntent();
		String imagePath=intent.getStringExtra("qiang");
		
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.display(img, imagePath);
		fanhui.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
