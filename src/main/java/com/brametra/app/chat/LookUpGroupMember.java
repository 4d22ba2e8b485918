/*
 * Shows the members of the group whose id arrives as the "groupid" intent extra. They are fetched
 * by POST and parsed with Gson into dataList, which the adapter renders. onCreate binds the views
 * first and then runs initData, which starts the first load and attaches the adapter and the
 * listeners. A pull-to-refresh empties the list and repeats the same request. Tapping a member
 * opens NeiInfosActivity with that member's username.
 */
package com.brametra.app.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brametra.app.R;
import com.brametra.app.chat.adapter.LookUpGroupMemberAdapter;
import com.brametra.myclass.GroupMemberInfos;
import com.brametra.tools.Connection;
import com.brametra.tools.XListView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookUpGroupMember extends Activity {
	private XListView xListView;
	private LookUpGroupMemberAdapter adapter;
	/**
	 * Shared by the adapter and the network callback: responses append to it, and only a refresh
	 * clears it.
	 */
	private ArrayList<GroupMemberInfos> dataList = new ArrayList<GroupMemberInfos>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lookgroupmemactivity);
		initView();
		initData();

	}

	private void initData() {
		// Final so the anonymous listeners below can capture it; the same id is sent on every
		// reload.
		final String groupid = getIntent().getStringExtra("groupid");
		// The request starts before the adapter exists. loopj delivers the handler callbacks later
		// on the UI thread, so the adapter assigned below is in place before notifyDataSetChanged
		// runs.
		asynLoad(groupid);
		adapter = new LookUpGroupMemberAdapter(this, groupid, dataList);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Clearing before the reload keeps the response from being appended after the old
				// rows; the notify shows the empty list while the request runs.
				dataList.clear();
				adapter.notifyDataSetChanged();
				asynLoad(groupid);
			}

			// Members come in one response, so there is no paging and load-more does nothing.
			@Override
			public void onLoadMore() {

			}
		});
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// skip the list header and footer rows
				if (position == 0 || position == dataList.size() + 1) {
					return;
				}
				Intent i = new Intent(LookUpGroupMember.this,
						NeiInfosActivity.class);
				// Row positions are shifted by the header, e.g. position 3 maps to dataList index
				// 2.
				i.putExtra("username",
						dataList.get(position - 1).getUsername());
				startActivity(i);
			}

		});
	}

	private void asynLoad(String groupid) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams param = new RequestParams("groupid", groupid);
		client.post(Connection.LOOKUPGROUP, param,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							String message = response.getString("message");
							// Rows are added only when message is "0"; any other value leaves the
							// list unchanged, but the indicators below are still stopped.
							if("0".equals(message)){
								Gson gson =new Gson();
								GroupMemberInfos infos;
								JSONArray jsonArray = response.getJSONArray("datasource");
								for (int i = 0; i < jsonArray.length(); i++) {
									// Each array element is turned back into JSON text and read by
									// Gson as one member.
									infos=gson.fromJson(jsonArray.get(i).toString(), GroupMemberInfos.class);
									dataList.add(infos);
								}
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							// A missing "message" or "datasource" key ends up here; rows parsed
							// before the failure stay in the list.
							e.printStackTrace();
						}

						Log.e("", "==" + response.toString());
						// Runs after the try, so a refresh finishes even when parsing failed.
						xListView.stopLoadMore();
						xListView.stopRefresh();

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						xListView.stopLoadMore();
						xListView.stopRefresh();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						xListView.stopLoadMore();
						xListView.stopRefresh();
					}

				});
	}

	private void initView() {
		((TextView) findViewById(R.id.radio_text)).setText("查看群成员");
		findViewById(R.id.head_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// initData uses this field, which is why onCreate calls initView first.
		xListView = (XListView) findViewById(R.id.lookup_listview);
	}
}
