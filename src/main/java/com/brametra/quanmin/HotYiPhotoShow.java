/*
 * Pages through the image URLs passed in the "pictures" string-array extra, with one ImageShowView
 * per URL loaded by BitmapUtils. A "current / total" counter tracks the page, and the back control
 * finishes the activity. initView must run before initData, because initData writes to the views
 * that initView looks up.
 */
package com.brametra.quanmin;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brametra.app.R;
import com.brametra.quanmin.adapter.ViewPagerAdapter;
import com.brametra.tools3.ImageShowView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 *@remark 查看图片activity
 */
public class HotYiPhotoShow extends Activity {

	private ViewPager viewPager;
	private LinearLayout back;
	private TextView nowPage, allPage;
	private BitmapUtils utils;
	private String[] pic;

	/**
	 * Its index matches both the index into pic and the ViewPager position.
	 */
	private ArrayList<ImageShowView> imgs = new ArrayList<ImageShowView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotyiphotoshowactivity);
		initView();
		initData();
	}

	private void initData() {
		pic = getIntent().getStringArrayExtra("pictures");

		// Without the extra, no adapter is set and the counters keep their layout text. The only
		// effect is a log line.
		if (pic != null) {
			allPage.setText(pic.length + "");
			nowPage.setText("1");
			utils = new BitmapUtils(this);
			for (int i = 0; i < pic.length; i++) {
				ImageShowView img = new ImageShowView(this);
				utils.display(img, pic[i]);
				imgs.add(img);
			}
			ViewPagerAdapter adapter = new ViewPagerAdapter(this, imgs);
			viewPager.setAdapter(adapter);

			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {

					// Zoom is reset on the page being shown. The position is 0-based and shown
					// 1-based, so position 2 shows "3".
					ImageShowView img = imgs.get(position);
					img.resetZoom();
					nowPage.setText((position + 1) + "");
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});
		} else {
			Log.e("", "nil");
		}

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		back = (LinearLayout) findViewById(R.id.back);
		nowPage = (TextView) findViewById(R.id.now_page);
		allPage = (TextView) findViewById(R.id.all_page);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
