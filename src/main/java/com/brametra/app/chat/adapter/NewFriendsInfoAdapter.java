/*
 * Lists friend requests in both directions and lets the user accept or refuse the requests sent to
 * them. Each row's state comes from the handled map when the request was answered in this adapter,
 * and from the request itself otherwise. agree posts the answer to AGREENFRIENDS; on message "0"
 * it records the new state in handled and calls notifyDataSetChanged, so the row redraws without
 * its buttons. The request type is "0" to accept and "1" to refuse, while the stored state is "1"
 * for accepted and "2" for refused.
 */
package com.brametra.app.chat.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brametra.app.BrametraApplication;
import com.brametra.app.R;
import com.brametra.myclass.NewFriendsInfo;
import com.brametra.tools.CircleImageView;
import com.brametra.tools.Connection;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请与通知：别人发给我的申请（state "0"）可同意或拒绝，state "1" 已同意，"2" 已拒绝
 */
public class NewFriendsInfoAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<NewFriendsInfo> dataList;
	private BitmapUtils utils;
	// 本次处理过的申请的新状态
	private HashMap<NewFriendsInfo, String> handled = new HashMap<NewFriendsInfo, String>();

	public NewFriendsInfoAdapter(Context context, ArrayList<NewFriendsInfo> dataList) {
		this.context = context;
		this.dataList = dataList;
		utils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.newfriends_item, null);
			holder.portrait = (CircleImageView) convertView.findViewById(R.id.newfriend_portrait);
			holder.nick = (TextView) convertView.findViewById(R.id.newfriend_nick);
			holder.state = (TextView) convertView.findViewById(R.id.newfriend_state);
			holder.agree = (Button) convertView.findViewById(R.id.newfriend_agree);
			holder.refuse = (Button) convertView.findViewById(R.id.newfriend_refuse);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NewFriendsInfo info = dataList.get(position);
		// An answer recorded locally takes precedence over the state the server sent; for example,
		// a request loaded as "0" and then accepted reads "1" here.
		String state = handled.containsKey(info) ? handled.get(info) : info.getState();
		// username为申请人，personusernmae为被申请人
		boolean toMe = BrametraApplication.getmInstances().getUsername()
				.equals(info.getPersonusernmae());
		// When the current user is the recipient, the row shows the applicant's portrait and
		// nickname; for a request the user sent, it shows the default icon and the recipient's
		// user name.
		if (toMe) {
			if (info.getPortrait() == null || "null".equals(info.getPortrait())) {
				holder.portrait.setImageResource(R.drawable.icon);
			} else {
				utils.display(holder.portrait, info.getPortrait());
			}
			holder.nick.setText(info.getNick());
		} else {
			holder.portrait.setImageResource(R.drawable.icon);
			holder.nick.setText(info.getPersonusernmae());
		}
		// Both buttons start hidden so that a recycled row never keeps buttons from an earlier
		// pending request; only a pending request sent to the user shows them again.
		holder.agree.setVisibility(View.GONE);
		holder.refuse.setVisibility(View.GONE);
		// States "1" and "2" apply in either direction; any other state means pending, and the
		// wording depends on who must answer.
		if ("1".equals(state)) {
			holder.state.setText("已同意");
		} else if ("2".equals(state)) {
			holder.state.setText("已拒绝");
		} else if (toMe) {
			holder.state.setText("请求添加您为好友");
			holder.agree.setVisibility(View.VISIBLE);
			holder.refuse.setVisibility(View.VISIBLE);
		} else {
			holder.state.setText("等待对方验证");
		}
		// The listeners are set on every bind, even when the buttons are hidden, so they always
		// refer to the request the row now shows.
		holder.agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type "0" means accept.
				agree(info, "0");
			}
		});
		holder.refuse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type "1" means refuse.
				agree(info, "1");
			}
		});
		return convertView;
	}

	/**
	 * 同意（type "0"）或拒绝（type "1"）好友申请
	 */
	private void agree(final NewFriendsInfo info, final String type) {
		AsyncHttpClient client = new AsyncHttpClient();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", BrametraApplication.getmInstances().getUsername());
		// tousername is the applicant, meaning the user name of whoever sent the request.
		map.put("tousername", info.getUsername());
		map.put("type", type);
		RequestParams params = new RequestParams(map);
		client.post(Connection.AGREENFRIENDS, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.e("", response.toString());
						try {
							String message = response.getString("message");
							// Only message "0" records the answer; otherwise nothing changes and
							// the buttons stay.
							if ("0".equals(message)) {
								if ("0".equals(type)) {
									// Accepting stores state "1" and refusing stores "2", which
									// are the codes getView reads.
									handled.put(info, "1");
									Toast.makeText(context, "已同意", Toast.LENGTH_SHORT).show();
								} else {
									handled.put(info, "2");
									Toast.makeText(context, "已拒绝", Toast.LENGTH_SHORT).show();
								}
								notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	class ViewHolder {
		CircleImageView portrait;
		TextView nick;
		TextView state;
		Button agree;
		Button refuse;
	}
}
