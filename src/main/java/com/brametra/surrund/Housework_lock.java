/*
 * Runs the 开锁 screen, listing nine fixed rows of picture, name, hourly rate and district. onCreate
 * inflates the shared list layout and has data() turn the four parallel arrays into one map per
 * row. It binds those maps through a SimpleAdapter, then sets the header title and two listeners:
 * the back button finishes the activity, and a row tap starts TimeworkMessage.
 */
package com.brametra.surrund;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brametra.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state beyond the view references and the row list built in onCreate, so a recreated
 * activity rebuilds everything from the arrays.
 */
public class Housework_lock extends Activity {
	private List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
	private ListView listview;
	private SimpleAdapter sim_adapter;
	// 图像标题
	private String[] iconName = { "张三", "李四", "王五", "赵六", "小花", "张三", "李四",
			"王五", "赵六" };
	private String[] iconName1 = { "80元/小时", "80元/小时", "80元/小时", "80元/小时",
			"80元/小时", "80元/小时", "80元/小时", "80元/小时", "80元/小时" };
	private String[] iconName2 = { "武侯区-草金立交", "武侯区-草金立交", "武侯区-草金立交",
			"武侯区-草金立交", "武侯区-草金立交", "武侯区-草金立交", "武侯区-草金立交",
			"武侯区-草金立交", "武侯区-草金立交" };
	// 图像资源的ID
	private int[] icon = { R.drawable.demo1, R.drawable.demo1,
			R.drawable.demo, R.drawable.demo, R.drawable.demo1,
			R.drawable.demo1, R.drawable.demo1, R.drawable.demo1,
			R.drawable.demo1 };
	private RadioButton radio;
	private TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.housewoek_timework);
		listview = (ListView) findViewById(R.id.list);
		data();
		String[] from = { "imageView1", "textView1", "textView2", "textView3" };
		sim_adapter = new SimpleAdapter(this, data_list,
				R.layout.new_time_workitems, from, new int[] {
						R.id.imageView1, R.id.textView1, R.id.textView2,
						R.id.textView3 });
		listview.setAdapter(sim_adapter);// 添加并显示
		// head object
		radio = (RadioButton) findViewById(R.id.head_back);
		// The head_back and radio_text views come from the housewoek_timework layout, so they can
		// only be looked up after setContentView has run.
		tv = (TextView) findViewById(R.id.radio_text);
		tv.setText("开锁");
		radio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 监听
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// pos is not read, so the same Intent with no extras is sent whichever row was
				// clicked.
				Intent intent = new Intent(Housework_lock.this,
						TimeworkMessage.class);
				startActivity(intent);
			}
		});
	}

	// 添加数据的方法
	private void data() {
		// Nine iterations add one map per index, appended in array order, so the first row on
		// screen is index 0.
		for (int i = 0; i < icon.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("imageView1", icon[i]);
			map.put("textView1", iconName[i]);
			map.put("textView2", iconName1[i]);
			map.put("textView3", iconName2[i]);
			data_list.add(map);
		}

	}
}
