/*
 * Lists the current user's groups, fetched by POST with the username and parsed into listinfos for
 * MyGroupAdapter. A reload comes from startup, from pull-to-refresh, or from a broadcast whose
 * action equals MYGROUPREFRESH. The receiver for that broadcast is registered in initData and
 * unregistered in onDestroy. Tapping a group starts a RongIM group chat with that group's id and
 * name.
 */
package com.brametra.app.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGroupActivity extends Activity implements AdapterView.OnItemClickListener {
	private XListView xListView;
	private ArrayList<MyGroupInfos> listinfos = new ArrayList<MyGroupInfos>();
	private MyGroupAdapter adapter;
	/**
	 * Reacts only to the MYGROUPREFRESH action; intents with a null action are ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals(MYGROUPREFRESH)) {
					// The list is emptied and the request only started, so the notify below shows
					// an empty list until the response adds rows again.
					listinfos.clear();
					loadAsyn();
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
	/**
	 * The action string that senders must use to trigger a reload here; it is not final, so
	 * reassigning it changes which broadcasts match.
	 */
	public static String MYGROUPREFRESH = "mygrouprefresh";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mygroupactivity);
		initView();
		initData();
	}

	private void initData() {
		// The pull header shows this time; onRefresh stamps it again on each reload.
		xListView.setRefreshTime(DateFormate.dateFormate());
		// Called before the adapter is built; the response is handled later on the UI thread,
		// after the adapter exists.
		loadAsyn();
		adapter = new MyGroupAdapter(this, listinfos);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Emptied before the reload so the response replaces the groups instead of
				// appending duplicates.
				listinfos.clear();
				xListView.setRefreshTime(DateFormate.dateFormate());
				loadAsyn();
			}

			@Override
			public void onLoadMore() {

			}
		});
		xListView.setOnItemClickListener(this);

		IntentFilter fi = new IntentFilter();
		fi.addAction(MYGROUPREFRESH);
		// Registered once per activity instance; the unregisterReceiver call in onDestroy is its
		// pair.
		registerReceiver(receiver, fi);
	}

	private void loadAsyn() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams param = new RequestParams("username", BrametraApplication
				.getmInstances().getUsername());
		client.post(Connection.MYGROUP, param, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("", response.toString());
				try {
					String message = response.getString("message");
					// Only message "0" fills the list; any other value leaves it empty but still
					// stops the indicators.
					if ("0".equals(message)) {
						JSONArray jsArray = response.getJSONArray("datasource");
						Gson gson = new Gson();
						MyGroupInfos inforobj;
						for (int i = 0; i < jsArray.length(); i++) {
							// Each element is re-serialized to JSON text and mapped by Gson onto
							// MyGroupInfos.
							inforobj = gson.fromJson(jsArray.get(i).toString(),
									MyGroupInfos.class);
							listinfos.add(inforobj);
						}
						adapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after a JSONException too, so the pull header always closes on success.
				xListView.stopLoadMore();
				xListView.stopRefresh();
			}

			// Only the failure variant with a JSONObject body is overridden here.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				xListView.stopLoadMore();
				xListView.stopRefresh();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	private void initView() {
		findViewById(R.id.head_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		((TextView) findViewById(R.id.radio_text)).setText("我的群组");
		xListView = (XListView) findViewById(R.id.mygroup_listview);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// skip the list header and footer rows
		if (position == 0 || position == listinfos.size() + 1) {
			return;
		}
		// Position 1 is index 0; the same element supplies both the group id and the chat title.
		RongIM.getInstance().startGroupChat(this,
				listinfos.get(position - 1).getGroupid(),
				listinfos.get(position - 1).getName());

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, the receiver registered in initData would stay registered after the
		// activity is destroyed.
		unregisterReceiver(receiver);
	}
}
