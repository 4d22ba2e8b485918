/*
 * Adapts a list of groups for a ListView, each row showing the group's portrait, name and tag. The
 * adapter shares the caller's list; AddGroupActivity, for example, clears and refills that list
 * and then calls notifyDataSetChanged.
 */
package com.brametra.app.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brametra.app.R;
import com.brametra.myclass.MyGroupInfos;
import com.brametra.tools.CircleImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * 群列表（我的群组、附近的群、搜索群）
 */
public class MyGroupAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MyGroupInfos> dataList;
	private BitmapUtils utils;

	public MyGroupAdapter(Context context, ArrayList<MyGroupInfos> dataList) {
		this.context = context;
		this.dataList = dataList;
		// BitmapUtils loads the portrait URLs for every row.
		utils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only for a newly inflated row and are cached in the holder for
		// recycled rows.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.mygroup_item, null);
			holder.portrait = (CircleImageView) convertView.findViewById(R.id.mygroup_portrait);
			holder.name = (TextView) convertView.findViewById(R.id.mygroup_name);
			holder.tag = (TextView) convertView.findViewById(R.id.mygroup_tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyGroupInfos info = dataList.get(position);
		// A null or "null" portrait shows the app icon, which also clears any image a recycled row
		// still carries.
		if (info.getPortrait() == null || "null".equals(info.getPortrait())) {
			holder.portrait.setImageResource(R.drawable.icon);
		} else {
			utils.display(holder.portrait, info.getPortrait());
		}
		holder.name.setText(info.getName());
		holder.tag.setText(info.getTag());
		return convertView;
	}

	class ViewHolder {
		CircleImageView portrait;
		TextView name;
		TextView tag;
	}
}
