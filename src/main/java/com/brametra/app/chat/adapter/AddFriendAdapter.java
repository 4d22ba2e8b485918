/*
 * Adapts user search results for a ListView, showing each user's portrait, nickname and user name,
 * and makes every row open NeiInfosActivity for that user. Portraits are loaded with xUtils
 * BitmapUtils, and the app icon is used when none is set.
 */
package com.brametra.app.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brametra.app.R;
import com.brametra.app.chat.NeiInfosActivity;
import com.brametra.myclass.UserInfo;
import com.brametra.tools.CircleImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * 查找到的用户，点击一行查看该用户资料（AddFriendActivity不设行点击）
 */
public class AddFriendAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<UserInfo> dataList;
	private BitmapUtils utils;

	public AddFriendAdapter(Context context, ArrayList<UserInfo> dataList) {
		this.context = context;
		this.dataList = dataList;
		// One BitmapUtils per adapter loads the portrait of every row.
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.addfriend_item, null);
			holder.portrait = (CircleImageView) convertView.findViewById(R.id.addfriend_portrait);
			holder.nick = (TextView) convertView.findViewById(R.id.addfriend_nick);
			holder.username = (TextView) convertView.findViewById(R.id.addfriend_username);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listener below can capture this row's user.
		final UserInfo info = dataList.get(position);
		// The literal text "null" is treated like a missing value, so both show the default icon;
		// setting the icon also replaces any image a recycled row still holds.
		if (info.getPortrait() == null || "null".equals(info.getPortrait())) {
			holder.portrait.setImageResource(R.drawable.icon);
		} else {
			utils.display(holder.portrait, info.getPortrait());
		}
		holder.nick.setText(info.getNick());
		holder.username.setText(info.getUsername());
		// 查看资料，在资料页添加好友
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is set again on every getView call, so a recycled row opens the
				// user it now shows; that user is passed by user name.
				Intent i = new Intent(context, NeiInfosActivity.class);
				i.putExtra("username", info.getUsername());
				context.startActivity(i);
			}
		});
		return convertView;
	}

	class ViewHolder {
		CircleImageView portrait;
		TextView nick;
		TextView username;
	}
}
