/*
 * Shows a paged list of HotYiInfos fetched from Connection.COUNTRYTIE, with pull-to-refresh and
 * load-more on an XListView. Each request posts the application's city, type "0" and the page
 * number. The isRefresh flag lets only one request run at a time. A success with message "0"
 * appends the Gson-parsed items to the list that the adapter also holds. A failure steps page back
 * so the next load-more asks for the same page again.
 */
package com.brametra.quanmin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brametra.app.BrametraApplication;
import com.brametra.app.R;
import com.brametra.quanmin.adapter.HotYiAdapter;
import com.brametra.quanmin.beans.HotYiInfos;
import com.brametra.tools.Connection;
import com.brametra.tools.DateFormate;
import com.brametra.tools.XListView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 国内热议
 */
public class Hot_yi extends Fragment {

	private View view;
	private XListView xlistview;
	private HotYiAdapter adapter;
	/**
	 * One client is shared by every request of this fragment.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();
	private ArrayList<HotYiInfos> dataList = new ArrayList<HotYiInfos>();
	/**
	 * The current page is 1-based. onRefresh resets it to 1, onLoadMore increments it and a failed
	 * request steps it back.
	 */
	private int page = 1;
	/**
	 * Set in loadData and cleared in each response handler. Both list listeners and loadData
	 * return at once while it is set, so overlapping requests are dropped rather than queued.
	 */
	private boolean isRefresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null)
			view = View.inflate(getActivity(), R.layout.viewpager_son, null);
		ViewGroup v = (ViewGroup) view.getParent();
		if (v != null)
			v.removeView(view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must come before loadData, because the response handlers use xlistview and
		// adapter.
		initView();
		// The kept list is filled again from page 1 when the view is made again.
		dataList.clear();
		page = 1;
		loadData(page);
		initData();
	}

	/**
	 * 下拉刷新与加载更多监听
	 */
	private void initData() {
		xlistview.setRefreshTime(DateFormate.dateFormate());
		xlistview.setPullLoadEnable(true);
		xlistview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if (isRefresh)
					return;
				xlistview.setRefreshTime(DateFormate.dateFormate());
				xlistview.setPullLoadEnable(true);
				dataList.clear();
				page = 1;
				loadData(page);

			}

			@Override
			public void onLoadMore() {
				if (isRefresh)
					return;
				// The increment runs only after the isRefresh check above, so loadData does not
				// drop the request and leave page raised.
				page++;
				loadData(page);
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		xlistview = (XListView) view.findViewById(R.id.list);
		adapter = new HotYiAdapter(getActivity(), dataList);
		xlistview.setAdapter(adapter);
	}

	private void loadData(int page) {
		if (isRefresh)
			return;
		isRefresh = true;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("contry", BrametraApplication.getmInstances().getCity());
		map.put("type", "0");
		map.put("page", page + "");
		RequestParams params = new RequestParams(map);
		client.post(Connection.COUNTRYTIE, params,
				new JsonHttpResponseHandler() {

					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers,
							org.json.JSONObject response) {
						Log.e("", response.toString());

						super.onSuccess(statusCode, headers, response);
						try {
							String message = response.getString("message");
							// Any other message appends nothing. The spinners are still stopped
							// and the flag is cleared below, but page is not stepped back.
							if ("0".equals(message)) {
								JSONArray jsArray = response
										.getJSONArray("datasource");
								// 解析
								Gson gson = new Gson();
								for (int i = 0; i < jsArray.length(); i++) {
									HotYiInfos infos = gson.fromJson(
											jsArray.get(i).toString(),
											HotYiInfos.class);
									dataList.add(infos);
								}
								// A page with fewer than 10 items is treated as the last one. For
								// example, 7 items on page 3 hide the footer and turn off
								// load-more until onRefresh turns it on again.
								if (jsArray.length() < 10) {
									xlistview.yinchang();
									xlistview.setPullLoadEnable(false);
								}
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						xlistview.stopLoadMore();
						xlistview.stopRefresh();
						isRefresh = false;

					}

					@Override
					public void onFailure(int statusCode,
							org.apache.http.Header[] headers,
							java.lang.String responseString,
							java.lang.Throwable throwable) {
						xlistview.stopLoadMore();
						xlistview.stopRefresh();
						isRefresh = false;
						// The page parameter shadows the field, so the field is named explicitly.
						// For example, a failed load of page 4 puts the field back to 3.
						Hot_yi.this.page--;
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode,
							org.apache.http.Header[] headers,
							java.lang.Throwable throwable,
							org.json.JSONObject errorResponse) {
						xlistview.stopLoadMore();
						xlistview.stopRefresh();
						isRefresh = false;
						Hot_yi.this.page--;
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}
}
