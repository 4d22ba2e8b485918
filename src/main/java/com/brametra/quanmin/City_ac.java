/*
 * Fragment showing the activities of the user's city as a paged list. AsynLoad posts the city and
 * a page number and, on a "0" message, appends Gson-parsed items to dataList for ActivityAdapter.
 * Refresh starts again at page 1, load-more asks for the next page, and a page of fewer than 10
 * items turns load-more off. isRefresh allows one request at a time, and tapping an item opens
 * Activity_details with its id.
 */
package com.brametra.quanmin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.brametra.app.BrametraApplication;
import com.brametra.app.R;
import com.brametra.quanmin.adapter.ActivityAdapter;
import com.brametra.quanmin.beans.ActivityInfos;
import com.brametra.tools.Connection;
import com.brametra.tools.DateFormate;
import com.brametra.tools.XListView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按城市加载的活动列表
 */
public class City_ac extends Fragment{
	private XListView xlistview;
	private View view;
	private AsyncHttpClient client = new AsyncHttpClient();
	private ActivityAdapter adapter;
	private List<ActivityInfos> dataList = new ArrayList<ActivityInfos>();
	/**
	 * Number of the page last requested. Refresh sets it back to 1 and a failed request steps it
	 * back by one.
	 */
	private int page = 1;
	/**
	 * Set while a request is in flight; AsynLoad ignores calls meanwhile, and refresh and
	 * load-more return before changing the list or page.
	 */
	private boolean isRefresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflated view is kept in the field and reused when the fragment's view is created
		// again.
		if(view == null){
			view = View.inflate(getActivity(), R.layout.viewpager_son, null);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		// A view can have only one parent, so it is removed from the old container before being
		// returned for the new one.
		if(parent != null){
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// 跳过头部和尾部
				if(position != 0 && position != dataList.size()+1){
					Intent intent = new Intent(getActivity(), Activity_details.class);
					// With 5 items, positions 1 to 5 map to indices 0 to 4, and positions 0 and 6
					// are skipped.
					intent.putExtra("actitveid", dataList.get(position-1).getId());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		xlistview = (XListView) view.findViewById(R.id.list);
		xlistview.setPullLoadEnable(true);
		xlistview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if(isRefresh){
					return;
				}
				// Clearing here means the list stays empty if the refresh fails; load-more is
				// enabled again since a short page may have turned it off.
				dataList.clear();
				xlistview.setPullLoadEnable(true);
				xlistview.setRefreshTime(DateFormate.dateFormate());
				page = 1;
				AsynLoad(page);
			}

			@Override
			public void onLoadMore() {
				if(isRefresh){
					return;
				}
				// The field is raised before the request; a failure brings it back, so the same
				// page is asked for next time.
				AsynLoad(++page);
			}
		});
	}
	/**
	 * 获得数据;
	 */
	private void initData() {
		xlistview.setRefreshTime(DateFormate.dateFormate());
		adapter = new ActivityAdapter(getActivity(), dataList);
		xlistview.setAdapter(adapter);
		// The first load asks for page 1 directly. A list kept from an earlier view is emptied and
		// page set back to 1 first, so that page 1 is not added to it again.
		dataList.clear();
		page = 1;
		AsynLoad(1);
	}
	/**
	 * 加载网络数据
	 */
	private void AsynLoad(int page){
		if(!isRefresh){
			isRefresh = true;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("city",BrametraApplication.getmInstances().getCity());
			map.put("page",page+"");
			RequestParams params = new RequestParams(map);
			client.post(Connection.ACTIVITYBYCITY, params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					Log.e("", response.toString());
					try {
						String message = response.getString("message");
						// Any other message leaves dataList unchanged, though the indicators and
						// guard are still reset below.
						if("0".equals(message)){
							JSONArray jsonArray = response.getJSONArray("datasource");
							Gson gson = new Gson();
							for (int j = 0; j < jsonArray.length(); j++) {
								ActivityInfos activityInfos = gson.fromJson(jsonArray.get(j).toString(), ActivityInfos.class);
								dataList.add(activityInfos);
								Log.e("", "==="+activityInfos.toString());
							}
							// Fewer than 10 items marks the last page, so load-more stays off
							// until onRefresh turns it on.
							if(jsonArray.length() < 10){
								xlistview.setPullLoadEnable(false);
								xlistview.yinchang();
							}
								adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after the try block, so a JSON error still stops both indicators and
					// frees the guard.
					xlistview.stopLoadMore();
					xlistview.stopRefresh();
					isRefresh = false;
					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					xlistview.stopLoadMore();
					xlistview.stopRefresh();
					isRefresh = false;
					// If page 1 fails, page becomes 0 and the next load-more asks for page 1
					// again.
					City_ac.this.page--;
					super.onFailure(statusCode, headers, responseString, throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					xlistview.stopLoadMore();
					xlistview.stopRefresh();
					isRefresh = false;
					City_ac.this.page--;
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
			});
		}
	}
}
