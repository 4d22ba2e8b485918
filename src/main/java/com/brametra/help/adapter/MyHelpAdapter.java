/*
 * Binds a list of MyHelpInfos entries to list rows. Each new row inflates the myhelpitem layout
 * once, and its child views are cached in a ViewHolder stored as the row's tag. getCount and
 * getItem read the constructor's list directly, and getView fills the row for a position from that
 * list's entry. Images go through one shared BitmapUtils, with a bundled icon used when the
 * portrait is missing.
 */
package com.brametra.help.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brametra.app.R;
import com.brametra.help.bean.MyHelpInfos;
import com.brametra.tools.CircleImageView;
import com.brametra.tools.DateFormate;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class MyHelpAdapter extends BaseAdapter{
	 private Context context;
	 private  ArrayList<MyHelpInfos> dataList;
	 /**
	  * This field is overwritten on every getView call, so it only refers to the row currently
	  * being bound.
	  */
	 ViewHolder holder=null;
	 private BitmapUtils utils;
	
	 public MyHelpAdapter(Context context,ArrayList<MyHelpInfos> dataList){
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
		// The position doubles as the id, so ids change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no recycled row to reuse; otherwise the holder saved
		// by setTag is read back instead of calling findViewById again.
		if(convertView==null){
			holder = new ViewHolder();
			convertView=View.inflate(context, R.layout.myhelpitem, null);
			holder.icon = (CircleImageView) convertView.findViewById(R.id.xiaoming);
			holder.nick = (TextView) convertView.findViewById(R.id.xisom);
			holder.address = (TextView) convertView.findViewById(R.id.chendt);
			holder.times = (TextView) convertView.findViewById(R.id.aaab);
			holder.titles = (TextView) convertView.findViewById(R.id.titles);
			holder.contents = (TextView) convertView.findViewById(R.id.zhengzhix);
			holder.img = (ImageView) convertView.findViewById(R.id.meilide);
			
			convertView.setTag(holder);
		} else {
			holder=(ViewHolder)convertView.getTag();
		}
		
		// Both a real null and the literal text "null" count as no portrait. Either one gets the
		// default icon, which also replaces any image left in a reused row.
		if(dataList.get(position).getPortrait()==null || "null".equals(dataList.get(position).getPortrait())){
			holder.icon.setImageResource(R.drawable.icon);
			
		}else {
			utils.display(holder.icon, dataList.get(position).getPortrait());
		}
		
		holder.nick.setText(dataList.get(position).getNick());
		holder.address.setText(dataList.get(position).getAddress());
		// The creation date goes through DateFormate.dateFormate before display rather than being
		// shown raw.
		holder.times.setText(DateFormate.dateFormate(dataList.get(position).getCreateDate()));
		holder.titles.setText(dataList.get(position).getTitles());
		holder.contents.setText(dataList.get(position).getContents());
		
		// Only a non-null pictures value is loaded; a null one clears img, which a reused row may
		// still show another entry's picture in.
		if(dataList.get(position).getPictures()==null){
			holder.img.setImageDrawable(null);
		} else {
			utils.display(holder.img, dataList.get(position).getPictures());
		}
		
		
		
		return convertView;
	}
	
	class ViewHolder {
		CircleImageView icon;
		TextView nick ;
		TextView address;
		TextView times;
		TextView titles;
		TextView contents;
		ImageView img;
		
	}

}
