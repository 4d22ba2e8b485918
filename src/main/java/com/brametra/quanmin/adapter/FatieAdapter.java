/*
 * Grid adapter over a bitmap list owned by the caller. The list is read by reference on each call,
 * so its size when getCount runs decides whether the add tile appears.
 */
package com.brametra.quanmin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brametra.app.R;

import java.util.ArrayList;

/**
 * 发帖图片的适配器：图片之后是一个添加格子（位置为bitmaps.size()），满6张时不再显示
 */
public class FatieAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Bitmap> bitmaps;
	ViewHolder holder = null;

	public FatieAdapter(Context context, ArrayList<Bitmap> bitmaps) {
		this.context = context;
		this.bitmaps = bitmaps;
	}

	@Override
	public int getCount() {
		// Caps the grid at six cells. 0 images give 1 cell (only the add tile), 5 give 6 cells
		// with the add tile at position 5, and 6 give 6 cells with no add tile. Images beyond six
		// are not shown.
		if (bitmaps.size() >= 6) {
			return 6;
		}
		return bitmaps.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every cell, so click handlers must use the position and the bitmap list
		// directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.fatie_grid_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.fatie_item_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only reachable when fewer than six images exist, since otherwise getCount stops before
		// this position.
		if (position == bitmaps.size()) {
			// 添加图片
			holder.img.setImageResource(android.R.drawable.ic_menu_add);
		} else {
			holder.img.setImageBitmap(bitmaps.get(position));
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img;
	}
}
