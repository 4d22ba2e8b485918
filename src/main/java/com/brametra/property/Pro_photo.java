/*
 * Full-screen preview of the picture chosen on the publish screen. It reads the path from the
 * "bianqiang" extra, shows it with BitmapUtils in the same layout Photo_1 uses, and finishes when
 * the back row is tapped.
 */
package com.brametra.property;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brametra.app.R;
import com.lidroid.xutils.BitmapUtils;

public class Pro_photo extends Activity {
	private LinearLayout back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nabiqnqu);
		ImageView imageView=(ImageView) findViewById(R.id.guolaiba);

		//获取发布界面传过来的图片的路径对象，并转化成String
		Intent intent=getIntent();
		// The key must match the one Property_Pushnews puts when the preview image is tapped.
		String imagePath=intent.getStringExtra("bianqiang");

		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.display(imageView, imagePath);
		
		back=(LinearLayout) findViewById(R.id.linear_layout_fanhui);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}

}
