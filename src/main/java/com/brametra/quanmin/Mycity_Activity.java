/*
 * Shows the signed-in user's activity records as a paged list in a fragment, loading each page by
 * an HTTP POST and parsing it with Gson into dataList, which the adapter reads directly.
 * onActivityCreated wires the list, then empties dataList and loads page 1. Pull-to-refresh
 * reloads page 1, and load-more asks for the next page. isRefresh lets only one request run at a
 * time. A page with fewer than 10 items turns load-more off, and a failed request steps page back
 * by one.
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
 * 活动
 */
public class Mycity_Activity extends Fragment {
	/**
	 * Inflated on the first onCreateView and kept, so later calls return the same view instead of
	 * building a new one.
	 */
	private View view;
	private XListView xlistview;
	private List<ActivityInfos> dataList = new ArrayList<ActivityInfos>();
	private ActivityAdapter adapter;
	/**
	 * Number of the page requested most recently; onLoadMore raises it before the request and both
	 * failure handlers lower it, so a retry asks for the same page.
	 */
	private int page = 1;
	/**
	 * Set when a request is sent and cleared by its success or failure callback; while it is set,
	 * refresh, load-more and loadAsyn all return without doing anything.
	 */
	private boolean isRefresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = View.inflate(getActivity(), R.layout.viewpager_son, null);
		}
		// 因为共用一个Fragment视图 所以当前这个视图已被加载到 Activity 中 必须先清除后再重新加载
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
	}

	private void initData() {
		xlistview.setPullLoadEnable(true);
		adapter = new ActivityAdapter(getActivity(), dataList);
		xlistview.setAdapter(adapter);
		xlistview.setRefreshTime(DateFormate.dateFormate());
		// A list kept from an earlier view is emptied and page set back to 1, so that the load fills
		// it afresh from page 1.
		dataList.clear();
		page = 1;
		loadAsyn(page);

	}

	private void initView() {
		xlistview = (XListView) view.findViewById(R.id.list);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Row positions are offset by one from dataList, so positions 0 and size+1 open
				// nothing: with 5 items, positions 1..5 map to entries 0..4, and 0 and 6 are
				// ignored.
				if(position != 0 && position != dataList.size()+1){
					Intent intent = new Intent(getActivity(),Activity_details.class);
					intent.putExtra("actitveid", dataList.get(position-1).getId());
					startActivity(intent);
				}
			}

		});
		xlistview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Returning here keeps dataList from being cleared while a pending response is
				// still going to append to it.
				if(isRefresh){
					return;
				}
				xlistview.setRefreshTime(DateFormate.dateFormate());
				xlistview.setPullLoadEnable(true);
				dataList.clear();
				page = 1;
				loadAsyn(page);
			}

			@Override
			public void onLoadMore() {
				if(isRefresh){
					return;
				}
				// For example page 2 becomes 3; if that request fails, the handler sets it back to
				// 2.
				page++;
				loadAsyn(page);
			}

		});

	}
	
	/**
	 * 
	 * 网络异步加载
	 */
	private void loadAsyn(int page){
		// When a request is already pending, the call is dropped and nothing is queued.
		if (!isRefresh) {
			isRefresh = true;
			AsyncHttpClient client = new AsyncHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			// The type is fixed at "1", the page is sent as a decimal string, and the username
			// comes from the application instance.
			map.put("type", "1");
			map.put("page", page+"");
			map.put("username",BrametraApplication.getmInstances().getUsername());
			RequestParams params = new RequestParams(map);
			client.post(Connection.MYACTIVITY, params, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					Log.e("", response.toString());
					try {
						// If the "datasource" array is missing, a JSONException skips the parsing,
						// but the lines after the catch still stop the spinners and clear the
						// flag.
						JSONArray jsonArray = response.getJSONArray("datasource");
						Gson gson = new Gson();
						for (int j = 0; j < jsonArray.length(); j++) {
							ActivityInfos infos = gson.fromJson(jsonArray.get(j).toString(), ActivityInfos.class);
							dataList.add(infos);
						}
						// A short page marks the end: 7 items turn load-more off, while exactly 10
						// leave it on, and an empty page after that then turns it off.
						if(jsonArray.length()<10){
							xlistview.yinchang();
							xlistview.setPullLoadEnable(false);
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					xlistview.stopLoadMore();
					xlistview.stopRefresh();
					isRefresh =false;
					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					xlistview.stopLoadMore();
					xlistview.stopRefresh();
					isRefresh =false;
					// After a failed page-1 refresh, page becomes 0, so the next load-more asks
					// for page 1 again.
					Mycity_Activity.this.page--;
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					xlistview.stopLoadMore();
					xlistview.stopRefresh();
					isRefresh =false;
					Mycity_Activity.this.page--;
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
				
			});
		}

	}
}
