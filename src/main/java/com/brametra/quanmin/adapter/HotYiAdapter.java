/*
 * Binds HotYiInfos posts to list rows and handles taps on likes, comments and pictures. Each row
 * shows the avatar, nick, city, content, a relative time, the first picture with a count badge,
 * and the like count. The like icon depends on whether the post's id appears in the application's
 * liked-ids string. A like tap raises the count at once, adds the id to zaning and posts the id to
 * Connection.DIANZAN through dianzanAsyn. The reply either appends the id to the liked-ids string
 * or lowers the count again. zaning is shared by the click handler and the response callbacks.
 */
package com.brametra.quanmin.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brametra.app.BrametraApplication;
import com.brametra.app.R;
import com.brametra.quanmin.CommentActivity;
import com.brametra.quanmin.HotYiPhotoShow;
import com.brametra.quanmin.beans.HotYiInfos;
import com.brametra.tools.CircleImageView;
import com.brametra.tools.Connection;
import com.brametra.tools.RelativeDateFormat;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HotYiAdapter extends BaseAdapter{

	private ArrayList<HotYiInfos> dataList;
	/**
	 * holder is a field that every getView call reassigns; it only carries the current row's
	 * holder from the if/else into the binding steps.
	 */
	ViewHolder holder = null;
	private Context context;
	private BitmapUtils bitmapUtils;
	// Ids of the posts whose like request has not been answered yet
	private HashSet<String> zaning = new HashSet<String>();
	public HotYiAdapter(Context context, ArrayList<HotYiInfos> dataList) {
		this.context = context;
		this.dataList = dataList;
		this.bitmapUtils = new BitmapUtils(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means a new row is inflated and its holder is stored as the tag; a
		// recycled row reads its holder back through getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.list_itmes_itme, null);
			holder.icon = (CircleImageView) convertView.findViewById(R.id.xiaoming);
			holder.nick = (TextView) convertView.findViewById(R.id.xisom);
			holder.address = (TextView) convertView.findViewById(R.id.chendt);
			holder.times = (TextView) convertView.findViewById(R.id.aaab);
			holder.contents = (TextView) convertView.findViewById(R.id.zhengzhix);
			holder.pic_count = (TextView) convertView.findViewById(R.id.pic_count);
			holder.zan_count = (TextView) convertView.findViewById(R.id.shuliang);
			holder.img = (ImageView) convertView.findViewById(R.id.meilide);
			holder.zanimg=(ImageView)convertView.findViewById(R.id.praise_view);
			holder.dianzan=(LinearLayout)convertView.findViewById(R.id.praise_layout_1);
			holder.pinglun = (LinearLayout)convertView.findViewById(R.id.comment_layout);
			holder.imgLayout = (RelativeLayout)convertView.findViewById(R.id.img_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 获取头像（没有头像则显示默认图标）
		if (dataList.get(position).getPortrait() == null) {
			holder.icon.setImageResource(R.drawable.icon);
		} else {
			this.bitmapUtils.display(holder.icon, dataList.get(position).getPortrait());
		}
		holder.nick.setText(dataList.get(position).getNick());
		holder.address.setText(dataList.get(position).getCity());
		holder.contents.setText(dataList.get(position).getContent());
		// getTime must be millisecond epoch text, because Long.parseLong throws on null or
		// non-digit text.
		Date date=new Date(Long.parseLong(dataList.get(position).getTime()));
		RelativeDateFormat dateFormat=new RelativeDateFormat();
		holder.times.setText(dateFormat.format(date));
		//判断是否有图片 如果没有图片 则隐藏相关信息
		String pictures=dataList.get(position).getPictures();
		if(pictures==null){
			// Hiding the layout also covers a row recycled from a post that had pictures, and the
			// else branch shows it again.
			holder.imgLayout.setVisibility(View.GONE);
		}else{
			holder.imgLayout.setVisibility(View.VISIBLE);
			//走到这里说明有图片 （先让大图显示第一张图片）
			final String[] pic=pictures.split(",");
			this.bitmapUtils.display(holder.img, pic[0]);
			if(pic.length==1){
				holder.pic_count.setVisibility(View.GONE);
			}else{
				holder.pic_count.setVisibility(View.VISIBLE);
				holder.pic_count.setText(pic.length+"");
			}
			//给大图设置点击事件 查看大图页面
			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i=new Intent(context, HotYiPhotoShow.class);
					i.putExtra("pictures", pic);
					context.startActivity(i);
				}
			});
		}
		//显示赞的数字
		holder.zan_count.setText(dataList.get(position).getZancount());
		//判断本地是否已有此文章的点赞记录
		if(BrametraApplication.getmInstances().getZan().contains(","+dataList.get(position).getId()+",")){	//包含此点赞号
			// The liked record keeps each id between commas, so this check matches whole ids.
			holder.zanimg.setImageResource(R.drawable.zhanl);
		}else{	//没有点赞
			// Both branches set the icon, so a recycled row never keeps the previous post's like
			// state.
			holder.zanimg.setImageResource(R.drawable.zhan1);
		}
		//点赞图标点击事件 （如果有点赞则不能再点赞）
		holder.dianzan.setOnClickListener(new View.OnClickListener() {
			// The tap is ignored when the id is already in the liked string or already in zaning.
			// HashSet.add returns false for a duplicate, so a second tap before the reply sends no
			// second request.
			@Override
			public void onClick(View v) {
				//判断是否已经点赞
				if(!BrametraApplication.getmInstances().getZan().contains(","+dataList.get(position).getId()+",")
						&& zaning.add(dataList.get(position).getId())){
					//上传服务器
					dianzanAsyn(dataList.get(position));
					//本地更换
					int count=Integer.parseInt(dataList.get(position).getZancount());
					// The count is raised locally at once, but the id is stored as liked only
					// after the server replies with message "0"; a failed request lowers it again.
					// getZancount must be integer text, or parseInt throws.
					dataList.get(position).setZancount((count+1)+"");
					// notifyDataSetChanged rebinds the rows, which shows the new count; the icon
					// stays unliked until the id is saved.
					notifyDataSetChanged();
				}
			}
		});
		//评论图标点击事件 打开评论页面
		holder.pinglun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//打开评论界面
				Intent i=new Intent(context, CommentActivity.class);
				// The post id is passed under the extra key articleId, the same key the like
				// request uses.
				i.putExtra("articleId", dataList.get(position).getId());
				context.startActivity(i);
			}
		});
		return convertView;
	}
	
	//上传点赞
	private void dianzanAsyn(final HotYiInfos infos){
		// id and infos are captured, so the callbacks act on this post whatever rows are on screen
		// when the reply arrives.
		final String id = infos.getId();
		AsyncHttpClient client=new AsyncHttpClient();
		HashMap<String,String> map=new HashMap<String, String>();
		map.put("articleId", id);
		RequestParams params=new RequestParams(map);
		client.post(Connection.DIANZAN, params, new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The id leaves zaning on every success reply, whatever its message, so the post
				// can be tapped again if its id was not saved.
				zaning.remove(id);
				try {
					String mes = response.getString("message");
					if ("0".equals(mes)) {//点赞成功
						//保存点赞记录到本地
						String zan=BrametraApplication.getmInstances().getZan();
						// Each id is appended between commas.
						zan=zan+","+id+",";
						// Once the string reaches 32000 characters, its first 16000 are dropped: a
						// string of 32010 characters keeps its last 16010, so the oldest likes are
						// forgotten.
						if(zan.length()>=32000){
							zan=zan.substring(16000);
						}
						BrametraApplication.getmInstances().setZan(zan);
						notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
				zaning.remove(id);
				// This lowers the count raised at tap time, so a count raised from 5 to 6 goes
				// back to 5.
				infos.setZancount((Integer.parseInt(infos.getZancount()) - 1) + "");
				notifyDataSetChanged();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			};
			// The library calls this overload when the failure body is not JSON, so both failure
			// paths lower the count the same way.
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				zaning.remove(id);
				infos.setZancount((Integer.parseInt(infos.getZancount()) - 1) + "");
				notifyDataSetChanged();
				super.onFailure(statusCode, headers, responseString, throwable);
			};
		});
	}

	class ViewHolder {
		CircleImageView icon;//头像
		/**
		 * img is the large first picture, zanimg the like icon, dianzan the tappable like area and
		 * imgLayout the block hidden when a post has no pictures.
		 */
		ImageView img;
		TextView nick; //名字
		TextView times;//时间
		TextView address;//地区
		TextView zan_count;//赞的总数
		LinearLayout dianzan;
		ImageView zanimg;
		TextView contents;//内容
		LinearLayout pinglun;//评论
		TextView pic_count;//图片数量黑框
		RelativeLayout imgLayout;
	}
}
