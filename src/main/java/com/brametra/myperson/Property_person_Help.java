/*
 * Shows a fixed list of six names in an XListView through the inner adapter MyAdapter. data()
 * wraps each entry of nameStrings in a map under the key xisom, and it must fill datList before
 * the adapter is set. A tap on a row or its comment_layout opens HelpDetailsActivity with no
 * extras. A tap on the meilide image opens Photo_bq with the drawable id op under the extra oo.
 */
package com.brametra.myperson;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brametra.app.R;
import com.brametra.help.HelpDetailsActivity;
import com.brametra.quanmin.Photo_bq;
import com.brametra.tools.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Property_person_Help extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiuzhu);
		head_back=(RadioButton) findViewById(R.id.head_back);
		head_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		data();
		listview=(XListView) findViewById(R.id.list);
		listview.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(Property_person_Help.this,HelpDetailsActivity.class);
				startActivity(intent);
				
			}
		});
		listview.setAdapter(new MyAdapter());
		
	}
	private XListView listview;
	
	private String[] nameStrings = new String[] { "老张", "老刘", "老赵", "老周",
			"老钱", "老李" };
	
	/**
	 * Holds one map per row; getView reads only the xisom entry.
	 */
	private List<Map<String, Object>> datList = new ArrayList<Map<String, Object>>();
	private void data() {
		for (int i = 0; i < nameStrings.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("xisom", nameStrings[i]);
			datList.add(map);
		}
	}
	
	private class MyAdapter extends BaseAdapter{
		public MyAdapter() {
		}
		@Override
		public int getCount() {
			return datList.size();
		}

		@Override
		public Object getItem(int position) {
			return datList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Reassigned on every getView call, so it refers to the row being bound at that moment.
		 */
		ViewHolder holder;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated and wired only when no recycled view is given. The listeners do
			// not depend on position, so recycled rows can keep them.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=View.inflate(Property_person_Help.this, R.layout.list_itmes_itme, null);
				holder.xisom=(TextView) convertView.findViewById(R.id.xisom);
				holder.comment_layout=(LinearLayout) convertView.findViewById(R.id.comment_layout);
				holder.comment_layout.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Property_person_Help.this,HelpDetailsActivity.class);
						startActivity(intent);
					}
				});
				
				holder.meilide=(ImageView) convertView.findViewById(R.id.meilide);
				holder.meilide.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Property_person_Help.this,Photo_bq.class);
						// Passes the resource id held in op, not an image.
						intent.putExtra("oo", op);
						startActivity(intent);
					}
				});
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			
				// The text is set on every call so that a recycled row does not keep the name of
				// the row it showed before.
				holder.xisom.setText((String)datList.get(position).get("xisom"));
			
			return convertView;
		}
		class ViewHolder{
			TextView xisom;
			TextView pinglunha;
			ImageView meilide;
			Button bacge;
			Button zanbuzan;
			LinearLayout comment_layout;
		}
	}

	private RadioButton head_back;
	int op=R.drawable.uuq;
}
