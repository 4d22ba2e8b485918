/*
 * Shows one of three fragments in main_fragmentlayout1, switched by three tab buttons. onCreate
 * builds the fragments once and opens on the third tab. Each button's click passes its index to
 * choose, which highlights that button and hands the matching fragment to loadfragement. The
 * header's back button closes the activity.
 */
package com.brametra.myperson;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brametra.app.R;

public class My_shangpin extends FragmentActivity{
	private Button[] mTabs;
	private Person_evaluate  person_evaluate;
	private Person_all person_all;
	private Person_shouhuo person_shouhuo;
	private RadioButton radio;
	private TextView tv;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder);
		// Array order must match choose's branches: 0 is person_all, 1 is person_evaluate, 2 is
		// person_shouhuo.
		mTabs = new Button[3];
		mTabs[0] = (Button)findViewById(R.id.all);
		mTabs[1] = (Button)findViewById(R.id.dai_pingjia);
		mTabs[2] = (Button)findViewById(R.id.shou_huo);
		mTabs[2].setSelected(true);
		// Each fragment is created once, so the same instance comes back on every tab switch. This
		// is what lets loadfragement's isAdded check tell whether that fragment is already
		// showing.
		person_all = new Person_all();
		person_evaluate = new Person_evaluate();
		person_shouhuo = new Person_shouhuo();
		// choose runs before the click listeners are attached, so the third tab's fragment is
		// loaded on start without any click.
		choose(2);
		tv = (TextView) findViewById(R.id.radio_text);
		tv.setText("订单详情");
		radio = (RadioButton) findViewById(R.id.head_back);
		radio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				My_shangpin.this.finish();
			}
		});
		mTabs[0].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choose(0);
			}
		});
		
		mTabs[1].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 choose(1);
			}
		});
		
		mTabs[2].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choose(2);
			}
		});
		
		
	}
	
	/**
	 * 点击底层的标题时
	 */
	private void choose(int i){
		// Only the chosen tab is highlighted. Any value other than 0, 1 or 2 loads nothing.
		for (int t = 0; t < mTabs.length; t++) {
			mTabs[t].setSelected(t == i);
		}
		if(i==0){
			loadfragement(person_all);
		}
		if(i==1){
			loadfragement(person_evaluate);
		}
		if(i==2){
			loadfragement(person_shouhuo);
		}
		
	}
	/**
	 * 加载进来的界面
	 */
	
	private void loadfragement(Fragment f) {
		// support-v4's replace would remove the fragment already shown and leave its container empty.
		if (f.isAdded()) return;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction(); 
		// replace removes whatever fragment currently sits in the container before adding f.
		ft.replace(R.id.main_fragmentlayout1, f);
		//事务提交
		ft.commit();
		}
}
