/*
 * Adapts a list of nearby residential communities for a ListView, one row per item showing the
 * community's name and address. The adapter reads the caller's list directly, so changes the
 * caller makes appear after notifyDataSetChanged.
 */
package com.brametra.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brametra.app.R;
import com.brametra.myclass.ReturnCommnityDetails;

import java.util.ArrayList;

/**
 * 附近的小区列表
 */
public class ReturnCommunityAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ReturnCommnityDetails> dataList;

	public ReturnCommunityAdapter(Context context, ArrayList<ReturnCommnityDetails> dataList) {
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
		// The row position is also used as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; the ViewHolder stored as the
		// tag keeps both TextViews, so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.returncommunity_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.community_name);
			holder.address = (TextView) convertView.findViewById(R.id.community_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ReturnCommnityDetails info = dataList.get(position);
		holder.name.setText(info.getCommunityName());
		// The address parts are joined with no separator, so province, city, area and street run
		// together as one string.
		holder.address.setText(info.getProvince() + info.getCity() + info.getArea()
				+ info.getStreet());
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView address;
	}
}
