/*
 * Lists the current user's friends. They are requested by POST with the username held by
 * BrametraApplication and parsed with Gson into datalist, which MyNeiborhoodAdapter renders. The
 * isrefresh flag lets only one request run at a time: loadAsyn sets it before posting, and the
 * success handler and both failure handlers clear it. Pull-to-refresh empties the list, stamps a
 * new refresh time and reloads. Tapping a friend opens a RongIM private chat with that friend's
 * username and nickname.
 */
package com.brametra.app.chat;

import android.app.Activity;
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

import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendsListActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private XListView listView;
	private MyNeiborhoodAdapter adapter;
	private ArrayList<UserInfo> datalist = new ArrayList<UserInfo>();
	/**
	 * True while a friends request is in flight; loadAsyn does nothing while it is set.
	 */
	private boolean isrefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myneiborhood);
		initView();
		initData();
	}

	private void initData() {
		// The pull header shows this timestamp; onRefresh updates it again before each reload.
		listView.setRefreshTime(DateFormate.dateFormate());
		adapter = new MyNeiborhoodAdapter(MyFriendsListActivity.this, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The first load starts before the refresh listener is attached, so it runs without a user
		// gesture.
		loadAsyn();
		listView.yinchang();
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Clearing first keeps the reloaded friends from being appended after the old
				// ones.
				datalist.clear();
				adapter.notifyDataSetChanged();
				listView.setRefreshTime(DateFormate.dateFormate());
				loadAsyn();

			}

			@Override
			public void onLoadMore() {

			}
		});
	}

	private void loadAsyn() {
		// A second call while a request is pending returns at once, without a request or any
		// callback.
		if (!isrefresh) {
			isrefresh = true;
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams param = new RequestParams("username", BrametraApplication
					.getmInstances().getUsername());
			client.post(Connection.MY_FRIENDS, param,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.e("", "==" + response.toString());
							try {
								// No "message" check is made here; "datasource" is read directly,
								// and a missing key throws into the catch below.
								JSONArray datasource = response
										.getJSONArray("datasource");
								Gson gson = new Gson();

								for (int i = 0; i < datasource.length(); i++) {
									UserInfo infos = gson.fromJson(datasource.get(i)
											.toString(), UserInfo.class);

									datalist.add(infos);
								}
								// One notify after the loop redraws all the new rows at once.
								adapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Cleared after the try/catch, so a parse failure still allows the
							// next refresh to post.
							isrefresh = false;
							listView.stopLoadMore();
							listView.stopRefresh();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// Both failure variants clear the flag and stop the indicators, or
							// later refreshes would be ignored.
							isrefresh = false;
							listView.stopLoadMore();
							listView.stopRefresh();
							super.onFailure(statusCode, headers,
									responseString, throwable);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							isrefresh = false;
							listView.stopLoadMore();
							listView.stopRefresh();
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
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
		((TextView) findViewById(R.id.radio_text)).setText("我的好友");
		listView = (XListView) findViewById(R.id.neibor_listview);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// skip the list header and footer rows
		if (position == 0 || position == datalist.size() + 1) {
			return;
		}
		// Position 1 is the first friend at index 0; both values come from the same element.
		String username = datalist.get(position - 1).getUsername();
		String nick = datalist.get(position - 1).getNick();
		RongIM.getInstance().startPrivateChat(this, username, nick);
	}

}
