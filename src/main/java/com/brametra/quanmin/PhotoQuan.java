/*
 * Shows one picked post image at full size and lets the user drop it. The image list and the
 * address list are static fields of Fatie that are shared with the posting screen, and this
 * activity reads and changes them in place.
 */
package com.brametra.quanmin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brametra.app.R;

/**
 * 发帖时查看已选的图片，可删除
 */
public class PhotoQuan extends Activity implements View.OnClickListener {
	private RadioButton back;
	private TextView titles;
	private ImageView img;
	private Button delete;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_quan);
		back = (RadioButton) findViewById(R.id.head_back);
		titles = (TextView) findViewById(R.id.radio_text);
		img = (ImageView) findViewById(R.id.photo_quan_img);
		delete = (Button) findViewById(R.id.photo_quan_delete);
		// With no extra, the first image is shown. For example, position 2 with five images titles
		// the page "3/5".
		position = getIntent().getIntExtra("position", 0);
		titles.setText((position + 1) + "/" + Fatie.bitmaps.size());
		img.setImageBitmap(Fatie.bitmaps.get(position));
		back.setOnClickListener(this);
		delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.photo_quan_delete:
			// 删除这张图片，返回后发帖页刷新
			Fatie.bitmaps.remove(position);
			// Removing the same index from both lists keeps bitmaps and addrs aligned entry for
			// entry.
			Fatie.addrs.remove(position);
			finish();
			break;
		}
	}
}
