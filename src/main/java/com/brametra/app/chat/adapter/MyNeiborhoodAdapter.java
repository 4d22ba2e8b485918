/*
 * Adapts a list of neighbours or friends for a ListView, each row showing the user's portrait,
 * nickname and the text from getProduce. Portraits load through BitmapUtils, falling back to the
 * app icon.
 */
package com.brametra.app.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brametra.app.R;
import com.brametra.myclass.UserInfo;
import com.brametra.tools.CircleImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * 邻居与好友列表
 */
public class MyNeiborhoodAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<UserInfo> dataList;
	private BitmapUtils utils;

	public MyNeiborhoodAdapter(Context context, ArrayList<UserInfo> dataList) {
		this.context = context;
		this.dataList = dataList;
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
		// A fresh row is inflated, and its views cached in a holder, only when the list offers no
		// recycled view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.neiborhood_item, null);
			holder.portrait = (CircleImageView) convertView.findViewById(R.id.neibor_portrait);
			holder.nick = (TextView) convertView.findViewById(R.id.neibor_nick);
			holder.produce = (TextView) convertView.findViewById(R.id.neibor_produce);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserInfo info = dataList.get(position);
		// Both a null portrait and the literal text "null" count as absent and get the app icon,
		// which also replaces the old image in a recycled row.
		if (info.getPortrait() == null || "null".equals(info.getPortrait())) {
			holder.portrait.setImageResource(R.drawable.icon);
		} else {
			utils.display(holder.portrait, info.getPortrait());
		}
		holder.nick.setText(info.getNick());
		holder.produce.setText(info.getProduce());
		return convertView;
	}

	class ViewHolder {
		CircleImageView portrait;
		TextView nick;
		TextView produce;
	}
}
