/*
 * Main screen that swaps four fragments in one container from a row of tab buttons, with the
 * QuanMin fragment shown first. All four are added in initView and every one but the current is
 * hidden; onTabClick hides the old fragment, shows the new one and tracks the choice in
 * currentIndex. The activity registers itself with the application so exit() can finish it, and
 * reports resume and pause to the analytics agent.
 */
package com.brametra.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.brametra.quanmin.QuanMin;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends FragmentActivity {
	private Button[] mTabs;
	private Fragment[] fragments;
	private ChatFragment chatFragment;
	private PersonFragment personFragment;
	private QuanMin quanmin = new QuanMin();
	private HelpFragment helpFragment;
	private int index;
	// 当前fragment的index
	private int currentIndex = 0;
	private long mExitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		BrametraApplication.getmInstances().AddActivity(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		personFragment = new PersonFragment();
		chatFragment = new ChatFragment();
		helpFragment = new HelpFragment();
		// Array order defines the tab mapping: index 0..3 is quanmin, help, chat, person, matching
		// main_one..main_four in onTabClick.
		fragments = new Fragment[] { quanmin, helpFragment, chatFragment, personFragment };
		// 添加显示第一个fragment
		getSupportFragmentManager().beginTransaction().add(R.id.main_fragment, quanmin)
				.add(R.id.main_fragment, chatFragment).add(R.id.main_fragment, personFragment)
				.add(R.id.main_fragment, helpFragment).hide(chatFragment).hide(personFragment).hide(helpFragment)
				.show(quanmin).commit();

		mTabs = new Button[4];
		mTabs[0] = (Button) findViewById(R.id.main_one);
		mTabs[1] = (Button) findViewById(R.id.main_two);
		mTabs[2] = (Button) findViewById(R.id.main_three);
		mTabs[3] = (Button) findViewById(R.id.main_four);
		// 把第一个tab设为选中状态
		mTabs[0].setSelected(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("", "MainStop");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * button点击事件
	 * 
	 * @param view
	 */
	public void onTabClick(View view) {
		// An id outside the four leaves index at its last value, which equals currentIndex after
		// any completed switch, so such a click does nothing.
		switch (view.getId()) {
		case R.id.main_one:
			index = 0;
			break;
		case R.id.main_two:
			index = 1;
			break;
		case R.id.main_three:
			index = 2;
			break;
		case R.id.main_four:
			index = 3;
			break;
		}
		if (currentIndex != index) {
			FragmentTransaction tc = getSupportFragmentManager().beginTransaction();
			tc.hide(fragments[currentIndex]);
			// Every fragment was already added in initView, so this add runs only when one is not
			// attached, keeping the same instance from being added twice.
			if (!fragments[index].isAdded()) {
				tc.add(R.id.main_fragment, fragments[index]);
			}
			tc.show(fragments[index]).commit();
			mTabs[currentIndex].setSelected(false);
			// 把当前tab设为选中状态
			mTabs[index].setSelected(true);
			currentIndex = index;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Double press to exit: a press at time t toasts and stores t; a second at t+1500 ms
			// is within 2000 ms and finishes, while one at t+2500 ms toasts again. mExitTime
			// starts at 0, so the first press always toasts.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Pairs with AddActivity in onCreate so the list used by exit() does not keep this
		// activity after it is destroyed.
		BrametraApplication.getmInstances().RemoveActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
