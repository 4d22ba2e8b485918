/*
 * Displays in an ImageShowView the image address received in the "img" extra, loaded through
 * BitmapUtils, and closes when either the back layout or the back button is tapped.
 */
package com.brametra.help;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brametra.app.R;
import com.brametra.tools3.ImageShowView;
import com.lidroid.xutils.BitmapUtils;

public class LookPhotoActivity extends Activity {

	private LinearLayout back;
	private Button fanhui;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nabiqnqu);
		ImageShowView img = (ImageShowView) findViewById(R.id.guolaiba);
		// The whole picture string from HelpDetailsActivity arrives here, commas included, and is
		// handed to the loader unchanged.
		String ima = getIntent().getExtras().getString("img");
		BitmapUtils utils = new BitmapUtils(this);
		utils.display(img, ima);
		fanhui = (Button) findViewById(R.id.fanhui);
		back = (LinearLayout) findViewById(R.id.linear_layout_fanhui);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		fanhui.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
