/*
 * Pages through the users of the current user's community. Each request posts the community name
 * and a page number, then appends the parsed UserInfo rows to datalist. The size of the returned
 * page decides whether load-more stays enabled. isRefresh allows only one request at a time, and
 * the refresh and load-more listeners return early while it is set. Tapping a user opens
 * NeiInfosActivity for that username.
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
import com.brametra.app.chat.adapter.MyNeiborhoodAdapter;
import com.brametra.myclass.UserInfo;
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

public class MyNeiborhoodActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private XListView listView;
	private ArrayList<UserInfo> datalist = new ArrayList<UserInfo>();
	private MyNeiborhoodAdapter adapter;
	/**
	 * One client is shared by every page request of this activity.
	 */
	AsyncHttpClient client = new AsyncHttpClient();
	private boolean isRefresh = false;
	/**
	 * This is the last requested page. Refresh resets it to 1, load-more increments it and a
	 * failure steps it back.
	 */
	private int pag = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myneiborhood);
		initView();
		// The first request asks for page 1, the starting value of pag.
		initData(pag);
	}

	private void initView() {
		initonclick();
		listView = (XListView) findViewById(R.id.neibor_listview);
		// Unlike the other list screens, the adapter and the listeners are wired here rather than
		// in initData.
		listView.setRefreshTime(DateFormate.dateFormate());
		adapter = new MyNeiborhoodAdapter(this, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A request in flight stops the indicators itself when it returns.
				if (isRefresh) return;
				pag = 1;
				// Rows are emptied before page 1 is requested, so the reload does not append to
				// the old pages.
				datalist.clear();
				adapter.notifyDataSetChanged();
				listView.setRefreshTime(DateFormate.dateFormate());
				initData(pag);
				// Enabled as soon as the request starts; a short first page turns it off again in
				// onSuccess.
				listView.setPullLoadEnable(true);
			}

			@Override
			public void onLoadMore() {
				if (isRefresh) return;
				// Incremented before the request, e.g. with pag at 2 this asks for page 3.
				pag++;
				initData(pag);
			}
		});

	}

	private void initonclick() {
		findViewById(R.id.head_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.radio_text)).setText("我的邻居");
	}

	private void initData(int page) {
		// Also guards the onCreate path; when a request is pending, nothing is sent and pag is not
		// rolled back.
		if (!isRefresh) {
			isRefresh = true;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("address",
					BrametraApplication.getmInstances().getCommunityName());
			// The page goes out as a string, e.g. "3".
			map.put("page", page + "");
			RequestParams param = new RequestParams(map);
			Log.e("", map.toString());
			client.post(Connection.COMMUNITYPERSON, param,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.e("", response.toString());
							try {
								// The value's text is parsed again, so "datasource" is accepted as
								// a JSON array or as a string holding one.
								String datasource = response.get("datasource")
										.toString();
								JSONArray array = new JSONArray(datasource);
								Gson gson = new Gson();
								for (int i = 0; i < array.length(); i++) {
									UserInfo userInfo = gson.fromJson(array.get(i).toString(), UserInfo.class);
									datalist.add(userInfo);
								}
								// fewer than a full page means there is nothing more to load
								if (array.length() < 10) {
									// Example: 7 rows disables load-more, while exactly 10 keeps
									// it on; the next load then returns 0 rows and disables it.
									listView.yinchang();
									listView.setPullLoadEnable(false);
								} else {

									listView.setPullLoadEnable(true);
								}
								adapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							listView.stopLoadMore();
							listView.stopRefresh();
							// Cleared last so no new request can start before the indicators are
							// stopped.
							isRefresh = false;
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							listView.stopLoadMore();
							// Load-more is re-enabled after a failure so the user can pull again;
							// the page that failed is asked again.
							listView.setPullLoadEnable(true);
							listView.stopRefresh();
							isRefresh = false;
							// Example: a load-more for page 3 fails, pag drops back to 2, and the
							// next pull computes 3 again.
							pag--;
							super.onFailure(statusCode, headers,
									responseString, throwable);
							Log.e("", responseString);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							listView.stopLoadMore();
							listView.setPullLoadEnable(true);
							listView.stopRefresh();
							isRefresh = false;
							pag--;
							super.onFailure(statusCode, headers,
									throwable, errorResponse);
							// The concatenation prints "null" when no error body was sent.
							Log.e("", errorResponse + "");
						}

					});
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// skip the list header and footer rows
		if (position == 0 || position == datalist.size() + 1) {
			return;
		}
		Intent i = new Intent(this, NeiInfosActivity.class);
		// Position 1 is the first user at index 0.
		i.putExtra("username", datalist.get(position - 1).getUsername());
		startActivity(i);
	}

}
