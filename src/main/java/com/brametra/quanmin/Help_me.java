/*
 * Shows a fixed list of rows, one per entry of nameStrings, with a name, a like count and a "time
 * ago" label, and lets each row be liked once. data() builds datList once as maps, and MyAdapter
 * binds rows from those maps. A like click writes the new count and a "zan" mark back into the
 * row's map and calls notifyDataSetChanged, so the next bind shows the change. Tapping a row opens
 * HelpDetailsActivity, and tapping a row's image opens Photo_bq with the op drawable id as the
 * "oo" extra.
 */
package com.brametra.quanmin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brametra.app.R;
import com.brametra.help.HelpDetailsActivity;
import com.brametra.tools.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Help_me extends Fragment {

	private String[] nameStrings = new String[] { "老张", "老刘", "老赵", "老周", "老钱",
			"老李"};
	private XListView listview;

	/**
	 * Each map holds "xisom" (a String), "numbers" (an Integer) and, once liked, "zan". Like view,
	 * this field lives as long as the fragment object, so it outlives a view being made again.
	 */
	private List<Map<String, Object>> datList = new ArrayList<Map<String, Object>>();
	private RelativeDateFormat format_data;

	int op = R.drawable.uuq;
	private int numbers = 12;// 赞数量
	private int[] icon = { R.drawable.zhan1, R.drawable.zhanl };
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null)
			view = View.inflate(getActivity(), R.layout.viewpager_son, null);
		// The cached view may still be attached to the container of an earlier onCreateView. A
		// view can have only one parent, so it is detached before being returned again.
		ViewGroup v=(ViewGroup) view.getParent();
		if (v!=null)
			v.removeView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list is kept when the view is made again, so it is filled only once.
		if (datList.isEmpty())
			data();
		listview = (XListView) view.findViewById(R.id.list);
		listview.setFocusable(false);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(getActivity(),
						HelpDetailsActivity.class);
				startActivity(intent);

			}

		});

		// A new adapter is set each time, but it reads the same datList, so like counts and marks
		// are kept.
		listview.setAdapter(new MyAdapter());
	}

	/**
	 * Adds one row per name: "xisom" holds the name and "numbers" the shared starting count (12).
	 * Called only while datList is empty.
	 */
	private void data() {

		for (int i = 0; i < nameStrings.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("xisom", nameStrings[i]);
			map.put("numbers", numbers);
			datList.add(map);
		}

	}

	private class MyAdapter extends BaseAdapter {

		/**
		 * Overwritten on every getView call, so it only refers to the holder of the row being
		 * bound at that moment. The click listeners below capture position, not this field.
		 */
		ViewHolder holder;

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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Only a freshly inflated row looks up its views and fills its time label. A recycled
			// row gets its holder back from the tag and keeps the label it already has.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = View.inflate(getActivity(),
						R.layout.list_itmes_itme, null);
				holder.xisom = (TextView) convertView.findViewById(R.id.xisom);

				holder.meilide = (ImageView) convertView
						.findViewById(R.id.meilide);
				holder.meilide.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								Photo_bq.class);
						intent.putExtra("oo", op);
						startActivity(intent);
					}
				});

				holder.times = (TextView) convertView.findViewById(R.id.aaab);

				// The label comes from a fixed date string, not from the row's data. If parsing
				// throws, the label keeps its layout text and the row is still tagged.
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:m:s");
				Date date;
				try {
					date = format.parse("2016-04-29 16:21:35");
					format_data = new RelativeDateFormat();
					holder.times.setText(format_data.format(date));

				} catch (ParseException e) {
					e.printStackTrace();
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The name and count are set on every bind, because a recycled row may have shown
			// another position before.
			holder.xisom.setText((String) datList.get(position).get("xisom"));

			holder.praise_view=(ImageView) convertView.findViewById(R.id.praise_view);
			holder.praise_layout_1=(LinearLayout) convertView.findViewById(R.id.praise_layout_1);
			 holder.shuliang = (TextView) convertView
					.findViewById(R.id.shuliang);
			 holder.shuliang.setText(datList.get(position).get("numbers")
						.toString());
			
			 
		
		// The listener is replaced on every bind so the captured position matches the row now
		// shown. The disabled state is set again too, from the "zan" mark of that position.
		holder.praise_layout_1.setEnabled(!datList.get(position).containsKey("zan"));
		holder.praise_layout_1.setOnClickListener(new View.OnClickListener() {
			
			

			@Override
			public void onClick(View v) {
			   // The cast holds because data() and this handler both store an int, which is boxed
			   // as Integer. For example, 12 becomes 13.
			   int number=(Integer) datList.get(position).get("numbers");
				number++;
				
				  // Disabling the tapped view stops a second like before the rebind. The rebind
				  // then keeps it disabled because "zan" is now set.
				  v.setEnabled(false);
			
					datList.get(position).put("numbers", number);
					datList.get(position).put("zan", true);
					// Rebinds the visible rows, so the new count from the map is shown.
					notifyDataSetChanged();	
					Toast.makeText(getActivity(), "点赞成功", Toast.LENGTH_SHORT).show();

			}
		});
		return convertView;
		}
	}

	class ViewHolder {
		TextView xisom, times;
		
		ImageView praise_view;
		LinearLayout praise_layout_1;
		TextView shuliang;
		TextView pinglun_number;
		LinearLayout comment_layout;
		Button zanbuzan;
		ImageView meilide;
		Button bacge;
	}

	/**
	 * Turns a past date into a count plus a unit suffix by measuring the gap from the current time
	 * in milliseconds.
	 */
	private class RelativeDateFormat {

		private SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		private final Date curDate = new Date(System.currentTimeMillis());

		private static final long ONE_SECOND = 1000;
		private static final long ONE_MINUTE = ONE_SECOND * 60;
		private static final long ONE_HOUR = ONE_MINUTE * 60;
		private static final long ONE_DAY = ONE_HOUR * 24;
		private static final long ONE_WEEK = ONE_DAY * 7;

		private static final String ONE_SECOND_AGO = "秒前";
		private static final String ONE_MINUTE_AGO = "分钟前";
		private static final String ONE_HOUR_AGO = "小时前";
		private static final String ONE_DAY_AGO = "天前";
		private static final String ONE_MONTH_AGO = "月前";

		private final String YY = formatter.format(curDate);

		public String format(Date date) {
			// If date lies in the future, delta is negative and falls into the first branch. The
			// <=0 clamp then shows 1.
			long delta = new Date().getTime() - date.getTime();
			if (delta < 1 * ONE_MINUTE) {
				long seconds = toSeconds(delta);
				return (seconds <= 0 ? 1 : seconds) + ONE_SECOND_AGO;
			}
			// Each branch clamps a zero count to 1. For example, 50 minutes passes this test and
			// reaches the hours branch, where toHours gives 0, so 1 is shown.
			if (delta < 45 * ONE_MINUTE) {
				long minutes = toMinutes(delta);
				return (minutes <= 0 ? 1 : minutes) + ONE_MINUTE_AGO;
			}
			if (delta < 24 * ONE_HOUR) {
				long hours = toHours(delta);
				return (hours <= 0 ? 1 : hours) + ONE_HOUR_AGO;
			}
			// A gap of 24 to 48 hours gives a fixed word instead of a count.
			if (delta < 48 * ONE_HOUR) {
				return "昨天";
			}
			if (delta < 30 * ONE_DAY) {
				long days = toDays(delta);
				return (days <= 0 ? 1 : days) + ONE_DAY_AGO;
			}
			// This covers 30 days up to 336 days (12 × 4 weeks), counted in 30-day months. For
			// example, 100 days gives 100/30 = 3.
			if (delta < 12 * 4 * ONE_WEEK) {
				long months = toMonths(delta);
				return (months <= 0 ? 1 : months) + ONE_MONTH_AGO;
			} else {
				// For example, 400 days gives 13 months, and 13/12 = 1, so "1年前".
				long years = toYears(delta);
				return (years <= 0 ? 1 : years) + "年前";
			}
		}

		/**
		 * Each step divides the one before it with integer division, so each result is truncated.
		 * A month is taken as 30 days, and a year as 12 such months (360 days).
		 */
		private long toSeconds(long date) {
			return date / 1000L;
		}

		private long toMinutes(long date) {
			return toSeconds(date) / 60L;
		}

		private long toHours(long date) {
			return toMinutes(date) / 60L;
		}

		private long toDays(long date) {
			return toHours(date) / 24L;
		}

		private long toMonths(long date) {
			return toDays(date) / 30L;
		}

		private long toYears(long date) {
			return toMonths(date) / 12L;
		}

	}

}
