/*
 * Lets the user look up another account by the text they type and shows the match in a list. A
 * search click trims the input and rejects it when it is empty or equal to the logged-in username;
 * otherwise it clears the list and posts both usernames to the search endpoint with
 * AsyncHttpClient. On a JSON success reply, the datasource field is parsed by Gson into a UserInfo
 * and appended to datalist, which AddFriendAdapter displays. The progress dialog is closed on
 * success and in both failure callbacks.
 */
package com.brametra.app.chat;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.brametra.app.BrametraApplication;
import com.brametra.app.R;
import com.brametra.app.chat.adapter.AddFriendAdapter;
import com.brametra.diyview.ProgressDia;
import com.brametra.myclass.UserInfo;
import com.brametra.tools.Connection;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加好友
 * 
 */
public class AddFriendActivity extends Activity implements View.OnClickListener {

	private ListView listview;
	private AddFriendAdapter adapter;
	private EditText content;
	private ImageView search;
	/**
	 * Shared with AddFriendAdapter by reference; it is cleared on each search, and each successful
	 * reply adds one entry.
	 */
	private ArrayList<UserInfo> datalist = new ArrayList<UserInfo>();
	private ProgressDia dia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend_layout);
		initView();
		// initView must come first, because initdata attaches the adapter to the listview it
		// finds.
		initdata();
	}

	private void initdata() {
		adapter = new AddFriendAdapter(this, datalist);
		listview.setAdapter(adapter);
		dia = new ProgressDia(this);
	}

	private void initView() {
		findViewById(R.id.head_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		content = (EditText) findViewById(R.id.search_content);
		search = (ImageView) findViewById(R.id.sosuo);
		listview = (ListView) findViewById(R.id.addfriend_listview);
		search.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sosuo:
			// Trimming makes whitespace-only input count as empty and keeps spaces from defeating
			// the own-username check.
			String contents = content.getText().toString().trim();
			if ("".equals(contents)) {
				Toast.makeText(this, "内容不能为空！", Toast.LENGTH_SHORT)
						.show();
			} else if (contents.equals(BrametraApplication.getmInstances()
					.getUsername())) {
				Toast.makeText(this, "您输入的是自己的手机号!", Toast.LENGTH_SHORT)
						.show();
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
		// Old results are cleared and the adapter told before the request, so a stale match is not
		// shown while loading.
		datalist.clear();
		adapter.notifyDataSetChanged();
		AsyncHttpClient client = new AsyncHttpClient();
		HashMap<String, String> map = new HashMap<String, String>();
		// The searcher's own username is sent alongside the searched text, which goes as
		// otherusername.
		map.put("username", BrametraApplication.getmInstances()
				.getUsername());
		map.put("otherusername", contents);
		RequestParams params = new RequestParams(map);
		client.post(Connection.SEARCH_USER, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("", response.toString());
						try {
							// getString throws when datasource is missing; the catch below only
							// logs, so the list stays empty.
							String datasource = response
									.getString("datasource");
							Gson gson = new Gson();
							UserInfo userInfo = gson.fromJson(datasource, UserInfo.class);
							datalist.add(userInfo);
							adapter.notifyDataSetChanged();

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Outside the try, so the dialog closes even when the reply lacks
						// datasource.
						dia.cancel();
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// The two overloads cover text and JSON error bodies; both only close the
						// dialog and show no message.
						super.onFailure(statusCode, headers, responseString,
								throwable);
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
