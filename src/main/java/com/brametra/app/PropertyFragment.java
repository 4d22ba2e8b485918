/*
 * Builds the property-services home screen: a six-tile grid and an image banner that scrolls by
 * itself. The grid rows come from three parallel arrays turned into maps by getData and bound by a
 * SimpleAdapter; a tap's position picks the activity to open. The banner is a ViewPager of three
 * images whose page is advanced by a Timer through handler every two seconds. The inflated view is
 * cached across view recreations, while the timer is created in onActivityCreated and cancelled in
 * onDestroyView.
 */
package com.brametra.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.brametra.app.activity.MyBills;
import com.brametra.property.Property_StopCar;
import com.brametra.property.Property_news;
import com.brametra.property.Property_repair;
import com.brametra.property.Property_square;
import com.brametra.property.Property_voice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PropertyFragment extends Fragment {
	private ViewPager vp;
	private View view;

	private List<View> views;

	private ImageView[] dots;
	private int currentIndex;
	private GridView gview;
	/**
	 * Created once with the fragment and kept across view recreations; getData clears it before
	 * refilling.
	 */
	private List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
	private SimpleAdapter sim_adapter;
	/**
	 * Page the banner moves to next. It cycles 0, 1, 2 under handler.
	 */
	int autoScrollPage;
	private ImageView img_dingwei;
	private Timer timer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = View.inflate(getActivity(), R.layout.mian_property, null);
		}
		ViewGroup p = (ViewGroup) view.getParent();

		// Detaches the cached view from the container of an earlier view, since a view can have
		// only one parent.
		if (p != null) {
			p.removeView(view);
		}
		return view;
	}

	// 图标
	private int[] icon = { R.drawable.wuyejiaofei, R.drawable.parking_car,
			R.drawable.repair, R.drawable.community, R.drawable.shequ_news,
			R.drawable.square };
	// 图标标题
	private String[] iconName = { "物业缴费", "预约停车", "物业报修", "社区公告", "社区新闻", "社区广场" };
	// 图标下的文本
	private String[] iconName1 = { "服务生活", "方便实惠", "服务生活", "了解最新动态", "最新新闻", "休闲交友" };

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		/**
		 *  初始化gridview
		 */
		gview = (GridView) view.findViewById(R.id.gview);
		gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				// Positions follow the array order used by getData: 0 is the first entry of icon,
				// iconName and iconName1, and 5 is the last.
				switch (position) {
				case 0:
					intent = new Intent(getActivity(), MyBills.class);
					startActivity(intent);
					break;
				case 1:
					intent = new Intent(getActivity(), Property_StopCar.class);
					startActivity(intent);
					break;
				case 2:
					intent = new Intent(getActivity(), Property_repair.class);
					startActivity(intent);
					break;
				case 3:
					intent = new Intent(getActivity(), Property_voice.class);
					startActivity(intent);
					break;
				case 4:
					intent = new Intent(getActivity(), Property_news.class);
					startActivity(intent);
					break;
				case 5:
					intent = new Intent(getActivity(), Property_square.class);
					startActivity(intent);
					break;

				default:
					break;
				}
			}

		});
		gview = (GridView) view.findViewById(R.id.gview);
		getData();
		// 创建简单适配器SimpleAdapter对象
		String[] from = { "image", "text", "text1" };
		sim_adapter = new SimpleAdapter(getActivity(), data_list,
				R.layout.property_item, from, new int[] { R.id.image,
						R.id.text, R.id.text1 });
		// 给gridview设置适配器
		gview.setAdapter(sim_adapter);

		this.vp = (ViewPager) view.findViewById(R.id.viewPager);
		int[] imgs = { R.drawable.surr_lunbo, R.drawable.surr_lunbo,
				R.drawable.surr_lunbo };
		vp.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {

				// instantiateItem returns the page's ImageView itself as its key, so identity is
				// the test.
				return view == object;
			}

			@Override
			public int getCount() {

				return imgs.length;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView img = new ImageView(getActivity());
				img.setImageResource(imgs[position]);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				// PagerAdapter does not attach pages itself; the page must be added here and
				// removed again in destroyItem.
				container.addView(img);
				return img;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}
		});

		// The first tick comes after 2000 ms, then one every 2000 ms. The timer thread must not
		// touch views, so it only posts message 0 to handler, which handles it on the thread that
		// created it. onDestroyView cancels it; a new view starts a new one here.
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 2000, 2000);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// timer is always set in onActivityCreated, which runs before this for the same view.
		// Cancelling stops new ticks, but a message 0 already queued on handler can still be
		// handled.
		timer.cancel();
	}

	public void getData() {
		// icon、iconName和iconName1的长度相同；视图重建时先清空，免得图块重复
		data_list.clear();
		for (int i = 0; i < icon.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Stores the drawable id as an Integer, which SimpleAdapter binds to the ImageView.
			map.put("image", icon[i]);
			map.put("text", iconName[i]);
			map.put("text1", iconName1[i]);
			data_list.add(map);
		}
	}

	/**
	 * A Handler built with no arguments uses the looper of the thread that constructs the
	 * fragment, and this is where the timer's messages are handled.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				autoScrollPage++;
				vp.setCurrentItem(autoScrollPage);
				// Trace from 0: ticks move to page 1, then to 2 and reset the counter to -1, so
				// the next tick moves to page 0 and the cycle repeats over the three pages.
				if (autoScrollPage == 2)
					autoScrollPage = -1;
				break;

			default:
				break;
			}
		}

	};
}
