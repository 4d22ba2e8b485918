/*
 * Adapts a list of group members for a ListView, each row showing a portrait, nickname and user
 * name. Portraits load through xUtils BitmapUtils, falling back to the app icon when the portrait
 * is absent or is the text "null".
 */
package com.brametra.app.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brametra.app.R;
import com.brametra.myclass.GroupMemberInfos;
import com.brametra.tools.CircleImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * 群成员列表（groupid由调用方传入，行内不用）
 */
public class LookUpGroupMemberAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<GroupMemberInfos> dataList;
	private BitmapUtils utils;

	public LookUpGroupMemberAdapter(Context context, String groupid,
			ArrayList<GroupMemberInfos> dataList) {
		this.context = context;
		this.dataList = dataList;
		// A single BitmapUtils created here serves all rows.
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
		// The three views are inflated and looked up only for a new row; recycled rows reuse the
		// holder kept in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.groupmember_item, null);
			holder.portrait = (CircleImageView) convertView.findViewById(R.id.member_portrait);
			holder.nick = (TextView) convertView.findViewById(R.id.member_nick);
			holder.username = (TextView) convertView.findViewById(R.id.member_username);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GroupMemberInfos info = dataList.get(position);
		// Setting the icon in the empty case also replaces any portrait left over in a recycled
		// row.
		if (info.getPortrait() == null || "null".equals(info.getPortrait())) {
			holder.portrait.setImageResource(R.drawable.icon);
		} else {
			utils.display(holder.portrait, info.getPortrait());
		}
		holder.nick.setText(info.getNick());
		holder.username.setText(info.getUsername());
		return convertView;
	}

	class ViewHolder {
		CircleImageView portrait;
		TextView nick;
		TextView username;
	}
}
