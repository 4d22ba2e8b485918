/*
 * Two pages, the MyActivity and Mycity_Activity fragments, sit in a ViewPager with two radio tabs
 * kept in step: checking a tab moves the pager, and swiping checks the matching tab. The edit icon
 * opens Publish_Activity and the back button closes the screen.
 */
package com.brametra.quanmin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brametra.app.R;

public class City_Activity  extends FragmentActivity implements ViewPager.OnPageChangeListener{
	private ViewPager viewPager;
	private RadioGroup radioGroup;
	private RadioButton[] mTabs;
	private  RadioButton radio;
	private MyActivity activity;
	private Mycity_Activity activity2;
	private TextView actvity_time;
	private View view;
	private ImageView img_editoe;//编辑按钮
	private TextView radio_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_activity);
		radio = (RadioButton) findViewById(R.id.head_back_bt);
		// Three slots, but only the first two are filled; the pager has two pages, so
		// onPageSelected only indexes those.
		mTabs = new RadioButton[3];
		mTabs[0] = (RadioButton) findViewById(R.id.reyi);
		mTabs[1] = (RadioButton) findViewById(R.id.abouteme);
		
		img_editoe = (ImageView) findViewById(R.id.img_editoe);
		img_editoe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(City_Activity.this, Publish_Activity.class);
				startActivity(intent);
			}
		});
		
		viewPager = (ViewPager) findViewById(R.id.view_page_news);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup_news);
		intdata();
		// Starts on the first tab and its page.
		mTabs[0].setChecked(true);
		viewPager.setCurrentItem(0);
		radio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void intdata() {
		mTabs[0].setChecked(true);
		viewPager.setAdapter(new DIYViewpagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(this);
		 activity = new MyActivity();
		 activity2 = new Mycity_Activity();
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked tab id to a page index; any other id does nothing.
				switch (checkedId) {
				case R.id.reyi:
					viewPager.setCurrentItem(0);
					break;
				case R.id.abouteme:
					viewPager.setCurrentItem(1);
					break;
				default:
					break;
				}
			}
		});
		
	}
	private class DIYViewpagerAdapter extends FragmentPagerAdapter{

		public DIYViewpagerAdapter(FragmentManager fm) {
			super(fm);
		}
		/**
		 * FragmentPagerAdapter asks getItem for a page's fragment only when the fragment manager
		 * does not already hold it; getCount limits positions to 0 and 1, so null is not returned.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new MyActivity();
				break;
			case 1:
				fragment = new Mycity_Activity();
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
		
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		
	}
	@Override
	public void onPageSelected(int position) {
			// Checking the tab fires the group's listener, which sets the pager to the page
			// already shown.
			mTabs[position].setChecked(true);
	}

}
