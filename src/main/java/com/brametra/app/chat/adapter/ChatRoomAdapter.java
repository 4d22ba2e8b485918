/*
 * Adapts a list of community chat rooms for a ListView, one text row per room showing its name.
 * The adapter holds the caller's list, so its count and rows follow that list whenever the caller
 * reports a change.
 */
package com.brametra.app.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brametra.app.R;
import com.brametra.myclass.ChatRoomInfo;

import java.util.ArrayList;

/**
 * 社区聊天室列表
 */
public class ChatRoomAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ChatRoomInfo> dataList;

	public ChatRoomAdapter(Context context, ArrayList<ChatRoomInfo> dataList) {
		this.context = context;
		this.dataList = dataList;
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
		// The position also serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is no recycled view; the holder kept in the tag
		// stores the name view for reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.chatroom_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.chatroom_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(dataList.get(position).getName());
		return convertView;
	}

	class ViewHolder {
		TextView name;
	}
}
