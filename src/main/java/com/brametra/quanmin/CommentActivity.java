/*
 * Shows the comments on one article, whose id comes in the "articleId" intent extra, and lets the
 * user post a new comment on it. onCreate builds the views, then initData binds dataList to the
 * adapter and fills it through loadPing, which posts the id to the comment endpoint and appends
 * each parsed item. Pull-to-refresh clears dataList and calls loadPing again. The comment button
 * checks that the text is not blank, then submit sends the text with the current username and
 * article id behind a progress dialog, and clears the input on success.
 */
package com.brametra.quanmin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brametra.app.BrametraApplication;
import com.brametra.app.R;
import com.brametra.diyview.ProgressDia;
import com.brametra.quanmin.adapter.CommentsAdapter;
import com.brametra.quanmin.beans.CommentsInfo;
import com.brametra.tools.Connection;
import com.brametra.tools.DateFormate;
import com.brametra.tools.ToastTools;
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

public class CommentActivity extends Activity implements View.OnClickListener {
	private RadioButton back;
	private TextView titile;
	private XListView xListView;
	/**
	 * Backs the adapter; loadPing only appends to it, so it holds one copy of the server list only
	 * because refresh clears it before each reload.
	 */
	private ArrayList<CommentsInfo> dataList = new ArrayList<CommentsInfo>();
	private CommentsAdapter adapter;
	private String id;
	private AsyncHttpClient client = new AsyncHttpClient();
	private EditText contents;
	private Button submitComment;
	private ProgressDia dia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commentactivity);
		// An empty username counts as not logged in, but there is no return, so the screen still
		// builds and loads comments after the notice.
		if ("".equals(BrametraApplication.getmInstances().getUsername())) {
			ToastTools.NoLogin(this);
		}
		initView();
		initData();
	}

	private void initData() {
		titile.setText("评论");
		// When the extra is missing, id is null and nothing below runs: no dialog, no adapter, no
		// refresh listener, and the list stays empty.
		id = getIntent().getExtras().getString("articleId");
		if (id != null) {
			dia = new ProgressDia(this);
			adapter = new CommentsAdapter(this, dataList);
			xListView.setAdapter(adapter);
			loadPing(id);
			xListView.setRefreshTime(DateFormate.dateFormate());
			xListView.setXListViewListener(new XListView.IXListViewListener() {

				@Override
				public void onRefresh() {
					xListView.setRefreshTime(DateFormate.dateFormate());
					// Needed because loadPing appends; without the clear, each refresh would
					// repeat every comment.
					dataList.clear();
					loadPing(id);
				}

				@Override
				public void onLoadMore() {

				}
			});

		}

	}

	private void loadPing(String id) {
		// The server takes the article id under the key artcleid, the same key submit sends.
		RequestParams params = new RequestParams("artcleid", id);
		client.post(Connection.GETCOMMENT, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Both indicators are stopped on every outcome, so the spinner ends whether this
				// call came from the first load or from a refresh.
				xListView.stopLoadMore();
				xListView.stopRefresh();
				super.onSuccess(statusCode, headers, response);
				Log.e("", "=" + response.toString());
				try {
					String message = response.getString("message");
					// Only message "0" fills the list; each element of datasource is turned back
					// into a JSON string and mapped by Gson to a CommentsInfo, so three elements
					// append three items.
					if ("0".equals(message)) {
						JSONArray jsonArray = response.getJSONArray("datasource");
						Gson gson = new Gson();
						for (int i = 0; i < jsonArray.length(); i++) {
							CommentsInfo infos = gson.fromJson(jsonArray.get(i).toString(), CommentsInfo.class);
							dataList.add(infos);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// The two failure overloads cover JSON and non-JSON error bodies; both only stop
				// the indicators.
				xListView.stopLoadMore();
				xListView.stopRefresh();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				xListView.stopLoadMore();
				xListView.stopRefresh();
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});

	}

	private void initView() {
		back = (RadioButton) findViewById(R.id.head_back);
		titile = (TextView) findViewById(R.id.radio_text);
		xListView = (XListView) findViewById(R.id.xlistview);
		submitComment = (Button) findViewById(R.id.commentButton);
		contents = (EditText) findViewById(R.id.commentEdit);
		submitComment.setOnClickListener(this);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.commentButton:
			// Trimming is used only for the blank check; submit reads the untrimmed text again.
			String content = contents.getText().toString().trim();
			if ("".equals(content)) {
				Toast.makeText(this, "评论内容不能为空！", Toast.LENGTH_SHORT).show();
				return;
			} else {
				submit();
			}
			break;
		default:
			break;
		}
	}

	private void submit() {
		// Login is checked again at send time, since the screen stays usable after the check in
		// onCreate.
		if ("".equals(BrametraApplication.getmInstances().getUsername())) {
			ToastTools.NoLogin(this);
		} else {
			// Every callback below cancels this dialog, so it closes on success, on a server
			// refusal and on a connection failure.
			dia.show();
			String content = contents.getText().toString();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("tousername", BrametraApplication.getmInstances().getUsername());
			map.put("commentcontent", content);
			map.put("artcleid", id);
			RequestParams params = new RequestParams(map);
			client.post(Connection.COMMENTBBS, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.e("", "=" + response.toString());
					dia.cancel();
					try {
						// The text is cleared only on success, so after a failure the comment
						// stays in the box and can be sent again.
						if ("0".equals(response.getString("message"))) {
							hideSoftInput();
						} else {
							Toast.makeText(CommentActivity.this, "评论失败！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					dia.cancel();
					Toast.makeText(CommentActivity.this, "连接服务器失败！", Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, responseString, throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					dia.cancel();
					Toast.makeText(CommentActivity.this, "连接服务器失败！", Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
			});
		}
	}

	private void hideSoftInput() {
		// Emptying the box and hiding the keyboard marks a posted comment.
		contents.setText("");
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contents.getWindowToken(), 0);
	}
}
