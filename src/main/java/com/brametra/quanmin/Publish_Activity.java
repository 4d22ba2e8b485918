/*
 * Form activity for posting an event. onClick checks, in order, that a user is logged in, that a
 * location is chosen, that the required fields are filled and that the time matches the format;
 * then publish sends everything as one form POST. The POST also carries the city, province,
 * coordinates and username kept by the application singleton. A progress dialog stays up from the
 * send until a callback runs, and only a server message of "0" closes the screen.
 */
package com.brametra.quanmin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brametra.app.BrametraApplication;
import com.brametra.app.R;
import com.brametra.diyview.ProgressDia;
import com.brametra.tools.Connection;
import com.brametra.tools.DateFormate;
import com.brametra.tools.ToastTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布活动
 */
public class Publish_Activity extends Activity implements View.OnClickListener {
	private RadioButton back;
	private TextView titles;
	private EditText title, content, address, date, limit;
	private Button sendBtn;
	private ProgressDia dia;
	/**
	 * Reused for every send from this screen.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_activity);
		// Only warns when no one is logged in; the form still opens, and the send button checks
		// again.
		if ("".equals(BrametraApplication.getmInstances().getUsername())) {
			ToastTools.NoLogin(this);
		}
		dia = new ProgressDia(this);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		back = (RadioButton) findViewById(R.id.head_back);
		titles = (TextView) findViewById(R.id.radio_text);
		title = (EditText) findViewById(R.id.publish_title);
		content = (EditText) findViewById(R.id.publish_content);
		address = (EditText) findViewById(R.id.publish_address);
		date = (EditText) findViewById(R.id.publish_date);
		limit = (EditText) findViewById(R.id.publish_limit);
		sendBtn = (Button) findViewById(R.id.publish_send);
		titles.setText("发布活动");
		back.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.publish_send:
			if ("".equals(BrametraApplication.getmInstances().getUsername())) {
				ToastTools.NoLogin(this);
				return;
			}
			// An empty latitude is taken to mean that no address has been chosen yet. Only lat is
			// checked, not lng or city.
			if ("".equals(BrametraApplication.getmInstances().getLat())) {
				Toast.makeText(this, "您当前还未选择地址！", Toast.LENGTH_SHORT).show();
				return;
			}
			// date is not in this list because the pattern check below already rejects an empty
			// value.
			if ("".equals(title.getText().toString().trim()) || "".equals(content.getText().toString().trim())
					|| "".equals(address.getText().toString().trim()) || "".equals(limit.getText().toString().trim())) {
				Toast.makeText(this, "各项不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			// 时间格式：2016-05-01 09:00
			if (!date.getText().toString().trim().matches("\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{2}")) {
				Toast.makeText(this, "请按格式填写时间，如2016-05-01 09:00", Toast.LENGTH_SHORT).show();
				return;
			}
			publish();
			break;
		}
	}

	/**
	 * 提交活动
	 */
	private void publish() {
		// Shown before the request is built; each response callback below cancels it.
		dia.show();
		HashMap<String, String> map = new HashMap<String, String>();
		// Title, content and address are sent as typed, including surrounding spaces, while date
		// and limit are trimmed.
		map.put("title", title.getText().toString());
		map.put("sendcontent", content.getText().toString());
		map.put("sendaddress", address.getText().toString());
		// 活动时间转成毫秒
		map.put("senddate", DateFormate.formatMillion(date.getText().toString().trim()));
		// Sent as text; this code never parses it as a number.
		map.put("limitnum", limit.getText().toString().trim());
		// Location fields come from the application-wide state, not from the address typed into
		// this form.
		map.put("sendcity", BrametraApplication.getmInstances().getCity());
		map.put("sendprovince", BrametraApplication.getmInstances().getProvince());
		map.put("lat", BrametraApplication.getmInstances().getLat());
		map.put("lng", BrametraApplication.getmInstances().getLng());
		map.put("username", BrametraApplication.getmInstances().getUsername());
		// Each map entry becomes a form field of the POST body.
		RequestParams params = new RequestParams(map);
		client.post(Connection.SENDACTIVITY, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Cancelled first, so the dialog goes away whatever the reply contains.
				dia.cancel();
				Log.e("", response.toString());
				try {
					String message = response.getString("message");
					// Success is the string "0" in message. Any other value keeps the form open
					// for another try.
					if ("0".equals(message)) {
						Toast.makeText(Publish_Activity.this, "发布成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(Publish_Activity.this, "发布失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}

			// Failure callback for a reply that is text rather than JSON. It clears the dialog and
			// shows the same toast as the JSON-object overload below.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dia.cancel();
				Toast.makeText(Publish_Activity.this, "连接服务器失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			// Failure callback for the JSON-object case. It ends the same way as the text
			// overload, so the user always sees the dialog close.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				dia.cancel();
				Toast.makeText(Publish_Activity.this, "连接服务器失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
}
