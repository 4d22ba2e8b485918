/*
 * Stand-in for RongCloud IMKit's ConversationListAdapter (the IM SDK cannot be had here): the
 * conversations opened so far (RongIM), one row each showing its title.
 */
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

public class ConversationListAdapter extends BaseAdapter {

	protected Context mContext;

	public ConversationListAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return RongIM.getInstance().getConversationList().size();
	}

	@Override
	public Conversation getItem(int position) {
		return RongIM.getInstance().getConversationList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent,
					false);
		}
		((TextView) convertView).setText(getItem(position).getConversationTitle());
		return convertView;
	}
}
