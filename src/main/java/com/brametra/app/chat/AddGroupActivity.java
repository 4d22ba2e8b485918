/*
 * Searches for groups by name and lists the matches; tapping a match opens GroupInfosActivity with
 * that group's id. Each search clears the shared datalist, shows a progress dialog, posts the user
 * name and query to SEARCHGROUP, and fills datalist from the response's datasource array. onCreate
 * must run initView before initdata, because initdata attaches the adapter and click listener to
 * the ListView that initView looks up. The dialog is closed on success and on both failure paths.
 */
package com.brametra.app.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brametra.app.BrametraApplication;
import com.brametra.app.R;
import com.brametra.app.chat.adapter.MyGroupAdapter;
import com.brametra.diyview.ProgressDia;
import com.brametra.myclass.MyGroupInfos;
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

/**
 * 添加群：按群名查找群，点击查看群信息
 */
public class AddGroupActivity extends Activity implements View.OnClickListener {

	private ListView listview;
	private MyGroupAdapter adapter;
	private EditText content;
	private Button search;
	private ArrayList<MyGroupInfos> datalist = new ArrayList<MyGroupInfos>();
	private ProgressDia dia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addgroupactivity);
		// initView must come first, because initdata uses listview, which initView assigns.
		initView();
		initdata();
	}

	private void initdata() {
		adapter = new MyGroupAdapter(this, datalist);
		listview.setAdapter(adapter);
		// Created here so that search can show it; search is reached only through the button, and
		// the button cannot be clicked until onCreate has finished.
		dia = new ProgressDia(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(AddGroupActivity.this,
						GroupInfosActivity.class);
				// This ListView has no header, so position indexes datalist directly.
				i.putExtra("groupid", datalist.get(position).getId());
				startActivity(i);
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
		text.setText("添加群");
		content = (EditText) findViewById(R.id.search_content);
		search = (Button) findViewById(R.id.search_group);
		listview = (ListView) findViewById(R.id.addgroup_listview);
		search.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_group:
			// Surrounding whitespace is trimmed, so a query made only of spaces counts as empty
			// and is rejected with a toast.
			String contents = content.getText().toString().trim();
			if ("".equals(contents)) {
				Toast.makeText(this, "内容不能为空！", Toast.LENGTH_SHORT).show();
			} else {
				search(contents);
			}
			break;

		default:
			break;
		}
	}

	private void search(String contents) {
		dia.show();
		// The old results are cleared and shown as empty at once, so a failed search leaves an
		// empty list rather than earlier matches.
		datalist.clear();
		adapter.notifyDataSetChanged();
		AsyncHttpClient client = new AsyncHttpClient();
		HashMap<String, String> map = new HashMap<String, String>();
		// Sends the current user's name along with the query.
		map.put("username", BrametraApplication.getmInstances().getUsername());
		map.put("name", contents);
		RequestParams params = new RequestParams(map);
		client.post(Connection.SEARCHGROUP, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.e("", response.toString());
						try {
							String message = response.getString("message");
							// Only message "0" fills the list; any other value leaves it empty.
							if ("0".equals(message)) {
								JSONArray jsonArray = response
										.getJSONArray("datasource");
								Gson gson = new Gson();
								for (int i = 0; i < jsonArray.length(); i++) {
									MyGroupInfos infos = gson.fromJson(jsonArray
											.get(i).toString(), MyGroupInfos.class);
									datalist.add(infos);
								}
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// This is reached after a parse error too, since the catch only prints the
						// stack trace.
						dia.cancel();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// Each failure overload closes the dialog so it does not stay on screen
						// after a failed request.
						dia.cancel();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						dia.cancel();
					}
				});
	}
}
