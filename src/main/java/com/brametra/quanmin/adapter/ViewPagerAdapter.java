/*
 * Pages through a fixed list of ImageShowView views, adding the view for a position to the pager
 * when it is needed and removing it when the pager drops it.
 */
package com.brametra.quanmin.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.brametra.tools3.ImageShowView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter{

	private ArrayList<ImageShowView> imgs;
	private Context context;
	private BitmapUtils bitmapUtils;
	public ViewPagerAdapter(Context context,ArrayList<ImageShowView> imgs) {
		this.imgs = imgs;
		this.context=context;
		this.bitmapUtils=new BitmapUtils(context);
	}

	//图片数量
	@Override
	public int getCount() {
		return imgs.size();
	}
	//判断页面View与实例化返回的对象是否相同
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	//实例化指定位置的View
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The stored view itself is the page key, so isViewFromObject compares by identity. The
		// views are reused, not created, so destroyItem must take each one out before it can be
		// added again.
		ImageShowView imageShowView = imgs.get(position);
		container.addView(imageShowView);
		return imageShowView;
	}
	//这里必须是View
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
}
