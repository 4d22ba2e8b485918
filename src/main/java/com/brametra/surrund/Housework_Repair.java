/*
 * Shows the 家电维修 screen: a ListView of nine rows built from four parallel arrays of pictures,
 * names, rates and districts. data() turns each index into a map, and onCreate binds those maps to
 * the row layout through a SimpleAdapter. The header back button ends the activity, and tapping a
 * row starts TimeworkMessage.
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
 * 家电维修
 * 
 */
public class Housework_Repair extends Activity {
	/**
	 * Filled once by data() in onCreate. Each call of data() appends nine more maps rather than
	 * replacing the ones already there.
	 */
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
		radio = (RadioButton) findViewById(R.id.head_back);
		tv = (TextView) findViewById(R.id.radio_text);
		tv.setText("家电维修");
		radio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() removes this activity, so the user returns to whichever screen started
				// it.
				finish();
			}
		});
		// 监听
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				Intent intent = new Intent(Housework_Repair.this,
						TimeworkMessage.class);
				startActivity(intent);
			}
		});
	}

	// 添加数据的方法
	private void data() {
		// The loop is bounded by icon.length alone. With 9 icons it reads indices 0 to 8 from the
		// three String arrays as well.
		for (int i = 0; i < icon.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// The resource id is autoboxed to Integer, which SimpleAdapter accepts for an
			// ImageView.
			map.put("imageView1", icon[i]);
			map.put("textView1", iconName[i]);
			map.put("textView2", iconName1[i]);
			map.put("textView3", iconName2[i]);
			data_list.add(map);
		}

	}
}
