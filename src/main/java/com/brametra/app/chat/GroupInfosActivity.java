/*
 * Shows one group's details, taking its id from the intent extra "groupid"; without that extra
 * nothing is loaded. asynLoad posts the id and the current username to the server, parses
 * "datasource" with Gson into infos and fills the views. The group's type sets the main button:
 * "0" offers to dissolve the group, "1" to leave it, anything else to join it. The chat button is
 * shown only for "0" and "1". onClick reads the same type from infos to call dissmissGroup,
 * quitGroup or joinGroup, and a successful join reloads through asynLoad. All requests share one
 * client and one progress dialog.
 */
package com.brametra.app.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brametra.app.BrametraApplication;
import com.brametra.app.R;
import com.brametra.diyview.ProgressDia;
import com.brametra.myclass.GroupDetailInfos;
import com.brametra.tools.CircleImageView;
import com.brametra.tools.Connection;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组信息页面：头像，名称，地址，标签，群签名，群成员
 * 
 */
public class GroupInfosActivity extends Activity implements OnClickListener {
	private CircleImageView icons;
	private TextView groupName, groupAddr, groupTag,groupProduce;
	private LinearLayout groupMember;
	private String groupid;
	/**
	 * Starts as a fresh instance and is replaced by each successful load. Clicks made before a
	 * load read that fresh instance's values.
	 */
	private GroupDetailInfos infos=new GroupDetailInfos();// 群组基本信息
	/**
	 * One client is shared by the load, dissolve, quit and join requests.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();
	private Button btn,startBtn;
	private ProgressDia dia;
	private BitmapUtils utils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupinfosactivity);
		initView();
		initData();
	}

	private void initData() {
		// When the extra is missing, neither the dialog nor the image loader is created and no
		// request is sent.
		groupid = getIntent().getStringExtra("groupid");
		if (groupid != null) {
			utils=new BitmapUtils(this);
			dia=new ProgressDia(this);
			asynLoad();
		} 
	}

	private void asynLoad() {
		dia.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("groupid", groupid);
		map.put("username", BrametraApplication.getmInstances().getUsername());
		RequestParams params = new RequestParams(map);
		client.post(Connection.GROUPINFOS, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// Cancelled first, so the dialog closes whether parsing later succeeds or
						// throws.
						dia.cancel();
						super.onSuccess(statusCode, headers, response);
						Log.e("", response.toString());
						try {
							String message = response.getString("message");
							// get().toString() accepts an object or a string here, and Gson then
							// parses the text. A missing key throws JSONException; then, as for a
							// message other than "0", the views stay unchanged and both buttons
							// are hidden, as on a failure.
							String datasource = response.get("datasource")
									.toString();
							if ("0".equals(message)) {
								Gson gson = new Gson();
								
								infos=gson
										.fromJson(
												datasource,
												GroupDetailInfos.class);
								// The parts are joined with no separator, and the province is
								// included.
								String addr=infos.getProvince()+
										infos.getCity()+
										infos.getArea()+
										infos.getStreet()+
										infos.getCommunityname();
								// With no portrait URL, the image from the layout stays in place.
								if (infos.getPortrait() != null) {
									utils.display(icons, infos.getPortrait());
								} 
								groupName.setText(infos.getName());
								groupAddr.setText(addr);
								groupTag.setText(infos.getTag());
								// Both a null and an empty description show the placeholder text
								// instead.
								if(infos.getProduce()!=null&&!"".equals(infos.getProduce()))
								{
									groupProduce.setText(infos.getProduce());
								}
								else
								{
									groupProduce.setText("暂时没有群签名");
								}
								// Type "0" gives the dissolve label, "1" the leave label, and any
								// other value, including null, the join label with the chat button
								// hidden.
								String type = infos.getType();
								if ("0".equals(type)) {
									btn.setText("解散该群");
									btn.setBackgroundResource(R.drawable.group_btn);
									startBtn.setVisibility(View.VISIBLE);
								} else if ("1".equals(type)) {
									btn.setText("退出该群");
									startBtn.setVisibility(View.VISIBLE);
									btn.setBackgroundResource(R.drawable.group_btn);
								} else {
									btn.setText("加入该群");
									startBtn.setVisibility(View.GONE);
									btn.setBackgroundResource(R.drawable.addfriends_btn);
								}
							} else {
								// A message other than "0" hides both buttons, so the user cannot
								// act on a group that did not load.
								btn.setVisibility(View.GONE);
								startBtn.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							btn.setVisibility(View.GONE);
							startBtn.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						dia.cancel();
						btn.setVisibility(View.GONE);
						startBtn.setVisibility(View.GONE);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						dia.cancel();
						btn.setVisibility(View.GONE);
						startBtn.setVisibility(View.GONE);
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	private void initView() {
		((TextView)findViewById(R.id.radio_text)).setText("群组信息");
		findViewById(R.id.head_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		icons = (CircleImageView) findViewById(R.id.Group_icon);
		groupName = (TextView) findViewById(R.id.group_name);
		groupAddr = (TextView) findViewById(R.id.group_addr);
		groupTag = (TextView) findViewById(R.id.group_label);
		groupProduce=(TextView)findViewById(R.id.group_produces);
		groupMember = (LinearLayout) findViewById(R.id.group_member);
		btn = (Button) findViewById(R.id.groupBtn);
		startBtn = (Button) findViewById(R.id.groupChatBtn);
		startBtn.setOnClickListener(this);
		groupMember.setOnClickListener(this);
		btn.setOnClickListener(this);
	}

	/**
	 * 
	 * @param groupid
	 *            要解散的群组id
	 * @param username
	 *            当前用户的username
	 */
	private void dissmissGroup(String groupid, String username) {
		// Only a "0" message closes the screen; any other reply just closes the dialog.
		dia.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("groupid", groupid);
		map.put("username", username);
		RequestParams params = new RequestParams(map);
		client.post(Connection.DISSMISSGROUP, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						dia.cancel();
						super.onSuccess(statusCode, headers, response);
						try {
							String message = response.getString("message");
							if ("0".equals(message)) {
								Toast.makeText(GroupInfosActivity.this,
										"群组已解散", Toast.LENGTH_SHORT).show();
								GroupInfosActivity.this.finish();
								// The broadcast is sent after finish() because finish() does not
								// end this method. It lets the group list listening for
								// MYGROUPREFRESH reload.
								GroupInfosActivity.this.sendBroadcast(new Intent(
										MyGroupActivity.MYGROUPREFRESH));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						dia.cancel();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						dia.cancel();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_member:
			Intent i = new Intent(this, LookUpGroupMember.class);
			// Passes the id from the intent rather than from infos, so the member list opens even
			// before a load completes.
			i.putExtra("groupid", groupid);
			startActivity(i);
			break;
		case R.id.groupChatBtn:
			// Uses the id and name from the last successful load.
			RongIM.getInstance().startGroupChat(this, infos.getGroupid(), infos.getName());
			break;
		case R.id.groupBtn:
			// The same type read in asynLoad decides the action here, so the button does what its
			// label says.
			String type=infos.getType();
			if("0".equals(type))
			{
				// This local groupid shadows the field and comes from the loaded infos.
				String groupid=infos.getGroupid();
				String username=BrametraApplication.getmInstances().getUsername();
				dissmissGroup(groupid,username);
			}
			else if("1".equals(type))
			{
				//退出该群
			   quitGroup();
			}
			else
			{
				//不在该群中，加入该群
				joinGroup();
			}
			break;
		}
	}
	
	private void quitGroup()
	{
		dia.show();
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("groupid", infos.getGroupid());
		map.put("username", BrametraApplication.getmInstances().getUsername());
		RequestParams  params=new RequestParams(map);
		client.post(Connection.QUITEGROUP, params, 
				new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Cancelled before parsing, so the dialog closes even when "message" is missing.
				dia.cancel();
				try {
					String message=response.getString("message");
					if("0".equals(message))
					{
						Toast.makeText(GroupInfosActivity.this, "已退出群！", Toast.LENGTH_SHORT).show();
						GroupInfosActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
				};
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
				dia.cancel();
				super.onFailure(statusCode, headers, throwable, errorResponse);
				};
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
				dia.cancel();
				super.onFailure(statusCode, headers, responseString, throwable);
				};
		});
	}
	
	private void joinGroup()
	{
		dia.show();
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("groupid", infos.getGroupid());
		map.put("username", BrametraApplication.getmInstances().getUsername());
		RequestParams  params=new RequestParams(map);
		client.post(Connection.JOINGROUP, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				dia.cancel();
				Log.e("", response.toString());
				try {
					String message=response.getString("message");
					if("0".equals(message))
					{
						Toast.makeText(GroupInfosActivity.this, "添加群成功！", Toast.LENGTH_SHORT).show();
						// Reloading after a successful join lets the label and chat button follow
						// whatever type the server now reports.
						GroupInfosActivity.this.asynLoad();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				dia.cancel();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				dia.cancel();
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}
}
