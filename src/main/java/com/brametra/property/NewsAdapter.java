/*
 * List adapter that turns the given list of news items into rows, one row per entry, and reuses
 * row views through a ViewHolder kept in each view's tag. Each row shows title, contents, a
 * formatted creation time and a picture that BitmapUtils loads from the item's picture path.
 * Tapping the picture opens Photo_1 with that path under the extra "qiang". The list is kept by
 * reference, not copied.
 */
package com.brametra.property;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brametra.app.R;
import com.brametra.myclass.NewsInfo;
import com.brametra.tools.DateFormate;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {

	private ArrayList<NewsInfo> dataList;
	private BitmapUtils bitmapUtils;
	private Context context;

	public NewsAdapter(Context context,ArrayList<NewsInfo> dataList){
		this.context = context;
		this.dataList = dataList;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return this.dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the items
		// themselves.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		ViewHolder holder;

		// A new row is inflated and its children looked up once; a recycled row gets its holder
		// back from the tag, so no lookups happen while scrolling.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.annouce_news,null);

			holder.title2 = (TextView) convertView.findViewById(R.id.title2);
			holder.xinwenni = (TextView) convertView.findViewById(R.id.xinwenni);
			holder.imgag = (ImageView) convertView.findViewById(R.id.imgag_);
			holder.data_time = (TextView) convertView.findViewById(R.id.data_time);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title2.setText(this.dataList.get(position).getTitle());
		holder.xinwenni.setText(this.dataList.get(position).getContents());
		
		String dataString=DateFormate.dateFormate(dataList.get(position).getCreatetimes());
		holder.data_time.setText(dataString);
		// 图片；回收的行先清掉上一条的图，没图的新闻就不显示别条的图
		holder.imgag.setImageDrawable(null);
		bitmapUtils.display(holder.imgag, this.dataList.get(position).getPictures());

		// A fresh listener is set on every bind, so a recycled row's picture opens the item at the
		// current position rather than the one it showed before.
		holder.imgag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,Photo_1.class);
				intent.putExtra("qiang",dataList.get(position).getPictures());
				context.startActivity(intent);

			}
		});

		return convertView;
	}
	class ViewHolder{
		TextView title2;
		TextView xinwenni,data_time;
		ImageView imgag;
	} 

}
