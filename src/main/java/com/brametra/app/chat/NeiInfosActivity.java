/*
 * Shows another user's profile fetched from the server and lets the viewer either send a friend
 * request or open a private chat, depending on the state field in the reply. onCreate binds the
 * views, then initData sets up the progress dialog, image loader and HTTP client, reads the target
 * username from the intent and starts loadUserinfos. A successful reply fills the views, writes
 * the user's nick and portrait into the local LoadUserContext store and refreshes RongIM's user
 * cache. The button's click branches on that same loaded state, and addFriends posts a friend
 * request that shows a toast when the server answers message "0".
 */
package com.brametra.app.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brametra.app.BrametraApplication;
import com.brametra.app.LoadUserContext;
import com.brametra.app.R;
import com.brametra.myclass.UserInfo;
import com.brametra.tools.CircleImageView;
import com.brametra.tools.Connection;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.rong.app.database.UserInfos;
import io.rong.imkit.RongIM;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NeiInfosActivity extends Activity implements View.OnClickListener {
	private CircleImageView portrait;
	private TextView nick, skills, sex, produce;
	private Button add_friends;
	private BitmapUtils utils;
	private AsyncHttpClient client;
	private ProgressDialog dialog;
	/**
	 * Decoded from the search reply; its state field decides both the button label and which path
	 * onClick takes.
	 */
	private UserInfo userinfos;
	/**
	 * Target user's id from the intent extra, sent as otherusername and tousername and used as the
	 * key for the local store and the RongIM chat.
	 */
	private String username = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.neiborinfos);
		initView();
		initData();

	}

	private void initData() {
		// One dialog is shared by both requests: each shows it before posting and closes it in its
		// callbacks.
		dialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在请求服务器,请稍后...");
		utils = new BitmapUtils(this);
		client = new AsyncHttpClient();
		username = getIntent().getStringExtra("username");
		// An empty extra skips the load entirely and leaves the button without a listener.
		if (!"".equals(username)) {
			// Viewing one's own profile hides the button, but the profile is still loaded below.
			if (username.equals(BrametraApplication.getmInstances().getUsername())) {
				add_friends.setVisibility(View.GONE);
			} else {
				add_friends.setVisibility(View.VISIBLE);
			}

			loadUserinfos();
			// onClick reads userinfos, which is only set once a response with message "0" has been
			// parsed; until then the button does nothing.
			add_friends.setOnClickListener(this);
		}
	}

	private void loadUserinfos() {
		dialog.show();
		HashMap<String, String> map = new HashMap<>();
		// username is the logged-in user and otherusername the one being viewed; the reply's
		// message and datasource are both read as strings.
		map.put("username", BrametraApplication.getmInstances().getUsername());
		map.put("otherusername", username);
		RequestParams params = new RequestParams(map);
		client.post(Connection.SEARCH_USER, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.e("", response.toString());
						try {
							String message = response.getString("message");
							String datasource = response
									.getString("datasource");
							// Any message other than "0" leaves the views as laid out and
							// userinfos unset.
							if ("0".equals(message)) {
								Gson gson = new Gson();
								userinfos = gson.fromJson(datasource,
										UserInfo.class);
								// With no portrait the bundled icon is shown; otherwise
								// BitmapUtils loads the portrait value into the view.
								if (userinfos.getPortrait() == null) {
									portrait.setImageResource(R.drawable.icon);
								} else {
									utils.display(portrait,
											userinfos.getPortrait());
								}
								nick.setText(userinfos.getNick());
								skills.setText(userinfos.getSkills());
								sex.setText(userinfos.getSex());
								produce.setText(userinfos.getProduce());
								String state = userinfos.getState();
								// state "0" gives the add-friend label, matching the addFriends
								// path in onClick; any other value gives the start-chat label.
								if ("0".equals(state)) {
									add_friends.setText("添加好友");
								} else {
									add_friends.setText("开始聊天");
								}

								UserInfos infos = LoadUserContext.getInstance()
										.getUserInfosById(username);

								// Only a user absent from the local store gets a first record
								// here, with a null portrait column when the server sent none.
								if (infos == null) {
									if (userinfos.getPortrait() == null) {
										LoadUserContext
												.getInstance()
												.insertOrReplaceUserInfos(
														new UserInfos(
																null,
																username,
																userinfos
																		.getNick(),
																null, null));
									} else {
										LoadUserContext
												.getInstance()
												.insertOrReplaceUserInfos(
														new UserInfos(
																null,
																username,
																userinfos
																		.getNick(),
																userinfos
																		.getPortrait(),
																null));
									}

								}

								// Reread after the possible insert, so a user first seen in this
								// reply is found as well.
								UserInfos userInfo = LoadUserContext
										.getInstance()
										.getUserInfosById(username);
								// RongIM's cache gets the nick plus the portrait as a Uri, or a
								// null Uri when there is none; the local record's portrait is
								// overwritten only when the server sent one.
								if (userinfos.getPortrait() == null) {
									RongIM.getInstance()
											.refreshUserInfoCache(
													new io.rong.imlib.model.UserInfo(
															username, userinfos
																	.getNick(),
															null));
								} else {
									userInfo.setPortrait(userinfos
											.getPortrait());
									RongIM.getInstance()
											.refreshUserInfoCache(
													new io.rong.imlib.model.UserInfo(
															username,
															userinfos.getNick(),
															Uri.parse(userinfos
																	.getPortrait())));
								}
								// The record's username field receives the nick, and the record is
								// then saved back over the stored entry.
								userInfo.setUsername(userinfos.getNick());

								LoadUserContext.getInstance()
										.insertOrReplaceUserInfos(userInfo);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after parsing whether message was "0" or not, and also after a
						// JSONException.
						dialog.cancel();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// Both failure overloads only close the dialog; the views keep their
						// layout defaults and userinfos stays unset.
						dialog.cancel();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						dialog.cancel();
					}

				});

	}

	private void initView() {
		initonclick();
		// initonclick runs before the fields below are bound; it only touches the back button and
		// the title view.
		portrait = (CircleImageView) findViewById(R.id.infos_portrait);
		nick = (TextView) findViewById(R.id.infos_nick);
		skills = (TextView) findViewById(R.id.infos_skills);
		sex = (TextView) findViewById(R.id.infos_sex);
		produce = (TextView) findViewById(R.id.infos_produce);
		add_friends = (Button) findViewById(R.id.neibor_btn);
	}

	// 监听模块
	private void initonclick() {
		findViewById(R.id.head_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		TextView text=(TextView)findViewById(R.id.radio_text);
		text.setText("添加好友");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.neibor_btn:
			// Nothing to act on while the profile has not loaded.
			if (userinfos == null) {
				break;
			}
			if ("0".equals(userinfos.getState())) {
				addFriends();
			} else {
				// username is passed both as the chat target id and as the chat title.
				RongIM.getInstance().startPrivateChat(this, username, username);
			}
			break;

		default:
			break;
		}
	}

	private void addFriends() {
		dialog.show();
		HashMap<String, String> map = new HashMap<>();
		map.put("username", BrametraApplication.getmInstances().getUsername());
		// tousername is the viewed user, the receiver of the request.
		map.put("tousername", username);
		RequestParams params = new RequestParams(map);
		client.post(Connection.ADDFRIENDS, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.e("", response.toString());
						try {
							String message = response.getString("message");
							// Only message "0" shows a toast; other replies just close the dialog.
							if ("0".equals(message)) {
								Toast.makeText(NeiInfosActivity.this, "已发送好友请求", Toast.LENGTH_SHORT).show();
							}
							dialog.cancel();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						dialog.cancel();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						dialog.cancel();
					}
				});
	}

}
