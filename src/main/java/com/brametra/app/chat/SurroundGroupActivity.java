/*
 * Pages through groups near the user's stored location into a pull-to-refresh XListView and opens
 * a group's details on tap. loadAsyn posts the location and page number; each good reply appends
 * decoded groups to dataList, and a page of fewer than 10 turns load-more off. Refresh clears the
 * list and restarts at page 1, load-more advances pag, and a failed request steps pag back. The
 * isRefresh flag keeps the initial load, refresh and load-more from overlapping.
 */
package com.brametra.app.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brametra.app.BrametraApplication;
import com.brametra.app.R;
import com.brametra.app.chat.adapter.MyGroupAdapter;
import com.brametra.myclass.MyGroupInfos;
import com.brametra.tools.Connection;
import com.brametra.tools.DateFormate;
import com.brametra.tools.XListView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurroundGroupActivity extends Activity {

	/**
	 * Shared with the adapter; replies append to it and only onRefresh clears it.
	 */
	private ArrayList<MyGroupInfos> dataList = new ArrayList<>();
	private XListView xListView;
	private MyGroupAdapter adapter;
	/**
	 * Set while a request is in flight. loadAsyn, refresh and load-more ignore calls until a
	 * response or failure clears it.
	 */
	private boolean isRefresh = false;
	/**
	 * 1-based number of the page last requested.
	 */
	private int pag = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mygroupactivity);
		initView();
		initData();
	}

	private void initData() {
		xListView.setRefreshTime(DateFormate.dateFormate());

		// Load-more stays enabled until a reply holds fewer than 10 groups.
		xListView.setPullLoadEnable(true);
		// The first page is requested before the adapter exists; the reply fills the same dataList
		// the adapter then wraps.
		loadAsyn(pag);
		adapter = new MyGroupAdapter(this, dataList);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A request in flight stops the indicators itself when it returns.
				if (isRefresh) return;
				// Clearing and notifying first removes the old rows before page 1 is fetched
				// again.
				dataList.clear();
				adapter.notifyDataSetChanged();
				xListView.setPullLoadEnable(true);
				pag = 1;
				xListView.setRefreshTime(DateFormate.dateFormate());
				loadAsyn(pag);

			}

			@Override
			public void onLoadMore() {
				if (isRefresh) return;
				// Example: after page 1, load-more asks for page 2; if that fails pag drops back
				// to 1, so the next load-more asks for 2 again.
				pag += 1;
				loadAsyn(pag);

			}
		});
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the header, dataList.size() + 1 the footer
				if (position == 0 || position == dataList.size() + 1) {

				} else {

					Intent i = new Intent(SurroundGroupActivity.this,
							GroupInfosActivity.class);
					// Rows are offset by the header: position 1 maps to dataList index 0.
					i.putExtra("groupid", dataList.get(position - 1).getId());
					startActivity(i);
				}

			}
		});

	}

	private void loadAsyn(int page) {
		if (!isRefresh) {
			isRefresh = true;
			AsyncHttpClient client = new AsyncHttpClient();
			HashMap<String, String> map = new HashMap<>();
			// Location values come from the application instance; the page is sent as a decimal
			// string.
			map.put("province", BrametraApplication.getmInstances().getProvince());
			map.put("city", BrametraApplication.getmInstances().getCity());
			map.put("area", BrametraApplication.getmInstances().getArea());
			map.put("lng", BrametraApplication.getmInstances().getLng());
			map.put("lat", BrametraApplication.getmInstances().getLat());
			map.put("page", page + "");
			RequestParams params = new RequestParams(map);
			client.post(Connection.SURGROUP, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.e("", response.toString());
							try {
								String message = response.get("message")
										.toString();
								if ("0".equals(message)) {
									JSONArray jsonArray = response
											.getJSONArray("datasource");
									Gson gson = new Gson();
									for (int i = 0; i < jsonArray.length(); i++) {
										MyGroupInfos infos = gson.fromJson(jsonArray.get(i)
												.toString(), MyGroupInfos.class);
										dataList.add(infos);
									}
									// Fewer than 10 groups marks the last page. A reply of 7 turns
									// load-more off; a full reply of 10 keeps it on, and if the
									// next page comes back empty, that 0 turns it off.
									if (jsonArray.length() < 10) {
										xListView.setPullLoadEnable(false);
										xListView.yinchang();
									}
									adapter.notifyDataSetChanged();
								}
								// The list indicators stop and the guard is cleared whether or not
								// message was "0", and in the catch below when a field is missing.
								xListView.stopLoadMore();
								xListView.stopRefresh();
								isRefresh = false;
							} catch (JSONException e) {
								e.printStackTrace();
								xListView.stopLoadMore();
								xListView.stopRefresh();
								isRefresh = false;
							}
						}

						// Both failure overloads, for text and for JSON bodies, reset the
						// indicators and the guard, so a later refresh can still load, and step
						// the page back, so the next load-more asks the failed page again.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							xListView.stopLoadMore();
							xListView.stopRefresh();
							xListView.setPullLoadEnable(true);
							isRefresh = false;
							pag--;
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							xListView.stopLoadMore();
							xListView.setPullLoadEnable(true);
							xListView.stopRefresh();
							isRefresh = false;
							pag--;
						}

					});
		}

	}

	private void initView() {
		findViewById(R.id.head_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// The title view is shared with the other screens' headers and is set here to the
		// nearby-groups label.
		TextView text = (TextView) findViewById(R.id.radio_text);
		text.setText("附近的群");
		xListView = (XListView) findViewById(R.id.mygroup_listview);

	}

}
