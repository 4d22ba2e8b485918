/*
 * Shows a paged list of ActivityInfos for the application's username, fetched from
 * Connection.MYACTIVITY, with pull-to-refresh and load-more on an XListView. loadAsyn posts type
 * "0", the page and the username. The isRefresh flag lets only one request run at a time. Any
 * success appends the parsed "datasource" items, and a failure steps page back. Tapping an item
 * opens Activity_details with that item's id.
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

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 我参与的活动
 *
 */
public class MyActivity extends Fragment {

	private View view;
	private XListView xlistview;
	/**
	 * The adapter holds this same list, so clear() and add() here show up once
	 * notifyDataSetChanged is called.
	 */
	private List<ActivityInfos> dataList = new ArrayList<ActivityInfos>();
	private ActivityAdapter adapter;
	private int page = 1;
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

		initView();
		initData();
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				// Position 0 and dataList.size() + 1 are treated as non-item rows. Every other
				// position maps to index position - 1, so tapping position 1 opens
				// dataList.get(0).
				if (position == 0 || position == dataList.size() + 1)
					return;
				Intent intent = new Intent(getActivity(),
						Activity_details.class);
				intent.putExtra("actitveid", dataList.get(position - 1).getId());
				startActivity(intent);

			}
		});

	}

	private void initData() {
		xlistview.setPullLoadEnable(true);
		// The adapter must exist before the first loadAsyn, because onSuccess calls
		// notifyDataSetChanged on it.
		adapter = new ActivityAdapter(getActivity(), dataList);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if (isRefresh)
					return;
				xlistview.setRefreshTime(DateFormate.dateFormate());
				xlistview.setPullLoadEnable(true);
				dataList.clear();
				page = 1;
				loadAsyn(page);
			}

			@Override
			public void onLoadMore() {
				if (isRefresh)
					return;
				page++;
				loadAsyn(page);
			}
		});
		xlistview.setRefreshTime(DateFormate.dateFormate());
		// The first load asks for page 1. A list kept from an earlier view is emptied and page set back
		// to 1 first, so that page 1 is not added to it again.
		dataList.clear();
		page = 1;
		loadAsyn(1);
	}

	private void initView() {
		xlistview = (XListView) view.findViewById(R.id.list);
	}

	private void loadAsyn(int page) {
		if (isRefresh)
			return;
		isRefresh = true;
		// Each request gets its own client, unlike the shared field used elsewhere.
		AsyncHttpClient client = new AsyncHttpClient();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "0");
		map.put("page", page + "");
		map.put("username", BrametraApplication.getmInstances().getUsername());
		RequestParams params = new RequestParams(map);
		client.post(Connection.MYACTIVITY, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode,
										  org.apache.http.Header[] headers, org.json.JSONObject response) {
						// The spinners are stopped before parsing, so they stop even when parsing
						// throws.
						xlistview.stopLoadMore();
						xlistview.stopRefresh();
						Log.e("", response.toString());

						try {
							// No "message" check is made. A response without "datasource" throws
							// JSONException, which is printed, and the flag is still cleared
							// below.
							JSONArray jsonArray = response
									.getJSONArray("datasource");
							Gson gson = new Gson();
							for (int j = 0; j < jsonArray.length(); j++) {
								ActivityInfos infos = gson.fromJson(
										jsonArray.get(j).toString(),
										ActivityInfos.class);
								dataList.add(infos);
							}
							// Fewer than 10 items means this is the last page, so load-more is
							// turned off until onRefresh turns it on again.
							if (jsonArray.length() < 10) {
								xlistview.setPullLoadEnable(false);
								xlistview.yinchang();
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Cleared only after the items are added, so a refresh or load-more cannot
						// start while this page is still being appended.
						isRefresh = false;

						super.onSuccess(statusCode, headers, response);
					}

					public void onFailure(int statusCode,
										  org.apache.http.Header[] headers,
										  java.lang.Throwable throwable, org.json.JSONObject errorResponse) {
						xlistview.stopLoadMore();
						xlistview.stopRefresh();
						isRefresh = false;
						// The page parameter shadows the field. For example, a failed page 3 puts
						// the field back to 2, so the next load-more asks for 3 again.
						MyActivity.this.page--;
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onFailure(int statusCode,
										  org.apache.http.Header[] headers,
										  java.lang.String responseString, java.lang.Throwable throwable) {
						// This variant calls super first and then resets the same state as the
						// other failure handler.
						super.onFailure(statusCode, headers, responseString,
								throwable);
						xlistview.stopLoadMore();
						xlistview.stopRefresh();
						isRefresh = false;
						MyActivity.this.page--;
					}
				});
	}

}
