/*
 * Binds a list of ActivityInfos to rows of the city_activity layout for a list widget. It uses a
 * view holder so recycled rows skip the findViewById lookups. Each row shows a picture loaded by
 * BitmapUtils, the title, the organizer, the address, a formatted date and a joined/limit count.
 */
package com.brametra.quanmin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brametra.app.R;
import com.brametra.quanmin.beans.ActivityInfos;
import com.brametra.tools.DateFormate;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ActivityAdapter extends BaseAdapter {

	private Context context;

	private List<ActivityInfos> dataList;

	private BitmapUtils utils;

	/**
	 * holder is a field that every getView call reassigns; it only carries the current row's
	 * holder from the if/else into the binding steps.
	 */
	ViewHolder holder = null;

	public ActivityAdapter(Context context, List<ActivityInfos> dataList) {
		super();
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
		// A null convertView means no row is free to recycle, so a new one is inflated and its
		// holder is stored as the tag; later calls read it back through getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.city_activity, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.huodong);
			holder.title = (TextView) convertView.findViewById(R.id.chunjie);
			holder.people = (TextView) convertView.findViewById(R.id.who);
			holder.address = (TextView) convertView
					.findViewById(R.id.jiugongshan);
			holder.times = (TextView) convertView.findViewById(R.id.hsdih);
			holder.partNum = (TextView) convertView.findViewById(R.id.renshu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on every bind, so a recycled row never keeps text or a picture from
		// the item it showed before.
		utils.display(holder.icon, dataList.get(position).getSendpictureurl());
		holder.title.setText(dataList.get(position).getTitle());
		holder.people.setText(dataList.get(position).getSendpro());
		holder.address.setText(dataList.get(position).getSendaddress());
		holder.times.setText(DateFormate.dateFormate(dataList.get(position)
				.getSenddate()));
		//取人数数据
		String limitNum=dataList.get(position).getLimitnum();
		String nowNum=dataList.get(position).getPartnum();
		//显示
		holder.partNum.setText(nowNum+"/"+limitNum);
		return convertView;
	}

	class ViewHolder {
		TextView address;// 活动地点
		TextView times;// 活动时间
		ImageView icon;// 活动描述图
		TextView title;// 活动标题
		TextView partNum;// 已加入人数
		TextView people;// 活动主办方
	}
}
