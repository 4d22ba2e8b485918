/*
 * Lists the friend requests and notifications of the logged-in user and opens the other party's
 * profile on tap. initData posts the GETNOTIFY request and attaches an adapter over the shared
 * datalist; the reply decodes each entry of its datasource array into that list and notifies the
 * adapter. onItemClick works out which of an entry's two usernames belongs to the other party and
 * passes it to NeiInfosActivity.
 */
package com.brametra.app.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brametra.app.BrametraApplication;
import com.brametra.app.R;
import com.brametra.app.chat.adapter.NewFriendsInfoAdapter;
import com.brametra.myclass.NewFriendsInfo;
import com.brametra.tools.Connection;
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

public class NewFriendListActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Backing list shared with the adapter; the shown code only appends to it, in the reply
	 * handler.
	 */
	private ArrayList<NewFriendsInfo> datalist = new ArrayList<>();
	private ListView listView;
	private NewFriendsInfoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newfriendslist);
		initView();
		initData();

	}

	private void initData() {
		initAsyn();
		// The adapter holds this same datalist, so entries added by the reply appear once
		// notifyDataSetChanged runs.
		adapter = new NewFriendsInfoAdapter(this, datalist);
		listView.setAdapter(adapter);
	}

	private void initAsyn() {
		AsyncHttpClient client = new AsyncHttpClient();
		HashMap<String, String> map = new HashMap<>();
		map.put("username", BrametraApplication.getmInstances().getUsername());
		RequestParams params = new RequestParams(map);
		client.post(Connection.GETNOTIFY, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.e("", response.toString());
						try {
							Gson gson = new Gson();
							// The array is read without checking message; each element is decoded
							// from its own JSON text.
							JSONArray jsonArray = response.getJSONArray("datasource");
							for (int i = 0; i < jsonArray.length(); i++) {
								NewFriendsInfo infos = gson.fromJson(jsonArray.get(i).toString(),
										NewFriendsInfo.class);
								datalist.add(infos);
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// A failure adds nothing, so the list stays empty.
						super.onFailure(statusCode, headers, responseString,
								throwable);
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
		TextView text = (TextView) findViewById(R.id.radio_text);
		text.setText("申请与通知");

		listView = (ListView) findViewById(R.id.newfriendslist);
		listView.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String currentUsername = BrametraApplication.getmInstances().getUsername();
		Intent i = new Intent(this,NeiInfosActivity.class);
		// An entry links two users; the one that is not the current user is opened. For example,
		// with current user A, an entry with username A opens its getPersonusernmae, one with
		// getPersonusernmae A opens its getUsername, and an entry naming neither does nothing.
		if (datalist.get(position).getUsername().equals(currentUsername)) {
			i.putExtra("username", datalist.get(position).getPersonusernmae());
			startActivity(i);
		} else if (currentUsername.equals(datalist.get(position).getPersonusernmae())) {
			i.putExtra("username", datalist.get(position).getUsername());
			startActivity(i);
		}
	}
}
