/*
 * ListView adapter that binds each comment in the given list to a recycled row: a round portrait
 * loaded by BitmapUtils, a display name, a formatted time and the comment text. Rows are inflated
 * once and reused through a ViewHolder stored as the view's tag.
 */
package com.brametra.quanmin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brametra.app.R;
import com.brametra.quanmin.beans.CommentsInfo;
import com.brametra.tools.CircleImageView;
import com.brametra.tools.DateFormate;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * 帖子评论列表的适配器
 */
public class CommentsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CommentsInfo> dataList;
	/**
	 * A shared field that every getView call overwrites, so it is only valid inside that call.
	 */
	ViewHolder holder = null;
	private BitmapUtils utils;

	public CommentsAdapter(Context context, ArrayList<CommentsInfo> dataList) {
		this.context = context;
		// The list is kept by reference. After the caller changes it, notifyDataSetChanged must be
		// called for the rows to update.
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
		// The position doubles as the id, so ids do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// views are looked up once.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.comments_item, null);
			holder.icon = (CircleImageView) convertView.findViewById(R.id.comment_portrait);
			holder.nick = (TextView) convertView.findViewById(R.id.comment_nick);
			holder.times = (TextView) convertView.findViewById(R.id.comment_time);
			holder.contents = (TextView) convertView.findViewById(R.id.comment_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentsInfo info = dataList.get(position);
		// 没有头像则显示默认图标
		if (info.getPortrait() == null || "null".equals(info.getPortrait())) {
			// Both a real null and the literal text "null" count as missing. Every row sets an
			// image, so a recycled row never keeps the previous portrait.
			holder.icon.setImageResource(R.drawable.icon);
		} else {
			utils.display(holder.icon, info.getPortrait());
		}
		// 没有昵称则显示评论人的账号
		if (info.getNick() == null) {
			// Only null falls back; an empty nick shows an empty name.
			holder.nick.setText(info.getTousername());
		} else {
			holder.nick.setText(info.getNick());
		}
		// time is the raw string, and DateFormate.dateFormate turns it into display text.
		holder.times.setText(DateFormate.dateFormate(info.getTime()));
		holder.contents.setText(info.getCommentcontent());
		return convertView;
	}

	class ViewHolder {
		CircleImageView icon;// 头像
		TextView nick;// 昵称
		TextView times;// 时间
		TextView contents;// 评论内容
	}
}
