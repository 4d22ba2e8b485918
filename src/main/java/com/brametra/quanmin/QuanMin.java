/*
 * Shows a two-page screen whose pages change either by swiping or by tapping one of two radio
 * tabs. onCreateView inflates the layout once and reuses it. onActivityCreated wires the buttons,
 * the tabs and the pager. onPageSelected keeps the checked tab and the type field in step with the
 * visible page. The send button reads type to choose its screen: Fatie for page 0 and
 * Publish_Activity otherwise. onResume writes the application's current city into the header
 * button each time the fragment comes back.
 */
package com.brametra.quanmin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brametra.app.BrametraApplication;
import com.brametra.app.R;

public class QuanMin extends Fragment implements ViewPager.OnPageChangeListener {

	private View view;

	private ViewPager viewPager;
	private RadioGroup radioGroup;
	private RadioButton[] mTabs;
	private RadioButton head_back_bt;
	private LinearLayout saonian, send;

	private int type = 0;// 0表示热议界面 1表示同城活动界面

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in the field, so a later call returns the same view instead of
		// inflating a new one.
		if (view == null) {
			view = View.inflate(getActivity(), R.layout.quanmin_reyi, null);
		}
		// 缓存的view需要父布局，前一次加载的可能已经有了
		ViewGroup parent = (ViewGroup) view.getParent();
		// Android throws when a view that still has a parent is added to another container, so the
		// old parent link is cleared first.
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		saonian = (LinearLayout) view.findViewById(R.id.saonian);
		saonian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent to = new Intent(getActivity(), Property_sousuo.class);
				startActivity(to);
			}
		});
		head_back_bt = (RadioButton) view.findViewById(R.id.head_back_bt);
		send = (LinearLayout) view.findViewById(R.id.send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				if (type == 0) {
					intent = new Intent(getActivity(), Fatie.class);
				} else {
					intent = new Intent(getActivity(), Publish_Activity.class);
				}
				startActivity(intent);
			}
		});
		// The index in mTabs matches the pager position, and onPageSelected relies on that:
		// position 1 checks the abouteme tab.
		mTabs = new RadioButton[2];
		mTabs[0] = (RadioButton) view.findViewById(R.id.reyi);
		mTabs[1] = (RadioButton) view.findViewById(R.id.abouteme);

		viewPager = (ViewPager) view.findViewById(R.id.view_page_news);
		radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup_news);

		// intdata must run after viewPager and radioGroup are found, because it attaches the
		// adapter and the listeners to them.
		intdata();
		mTabs[0].setChecked(true);
		viewPager.setCurrentItem(0);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	private void intdata() {
		mTabs[0].setChecked(true);
		viewPager.setAdapter(new DIYViewpagerAdapter(getFragmentManager()));
		// Swipes report back through onPageSelected, and tab taps move the pager through the radio
		// group listener below, so each side drives the other.
		viewPager.setOnPageChangeListener(this);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Any id other than the two tabs is ignored, and the page stays as it is.
				switch (checkedId) {
				case R.id.reyi:
					viewPager.setCurrentItem(0);
					break;
				case R.id.abouteme:
					viewPager.setCurrentItem(1);
					break;
				}
			}
		});

	}

	private class DIYViewpagerAdapter extends FragmentPagerAdapter {
		public DIYViewpagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// A position other than 0 or 1 returns null, but getCount keeps the pager from asking
			// for one.
			Fragment frag = null;
			switch (position) {
			case 0:
				frag = new Hot_yi();
				break;
			case 1:
				frag = new City_ac();
				break;
			}
			return frag;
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
		// position must stay within mTabs, which the getCount of 2 ensures.
		mTabs[position].setChecked(true);
		this.type = position;
	}

	@Override
	public void onResume() {
		super.onResume();
		head_back_bt.setText(BrametraApplication.getmInstances().getCity());
	}
}
