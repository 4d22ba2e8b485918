/*
 * Lists the chat rooms for the user's community and opens a chat room conversation when a row is
 * tapped. The view is created once and reused. onActivityCreated finds the list, then initData
 * starts the first request and attaches the adapter over the shared dataList. loadAsyn posts city,
 * area and community name, then refills dataList from the response. The isRefresh flag lets only
 * one request run at a time.
 */
package com.brametra.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.brametra.app.BrametraApplication;
import com.brametra.app.R;
import com.brametra.app.chat.adapter.ChatRoomAdapter;
import com.brametra.myclass.ChatRoomInfo;
import com.brametra.property.Property_news;
import com.brametra.tools.Connection;
import com.brametra.tools.DateFormate;
import com.brametra.tools.XListView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Group_chat extends Fragment implements AdapterView.OnItemClickListener{

	private View view;
	private ArrayList<ChatRoomInfo> dataList = new ArrayList<ChatRoomInfo>();
	private ChatRoomAdapter adapter;
	private XListView listView;
	private LinearLayout pushNews;

	private boolean isRefresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in a field, so when the view hierarchy is recreated the same
		// view is returned instead of being inflated again.
		if (view == null) {
			view = View.inflate(getActivity(), R.layout.main_chat_groupchat, null);
		}
		// A reused view may still be attached to the container from its earlier creation; emptying
		// that parent lets the view be returned and added again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeAllViews();
		}
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
	}

	@Override
	public void onResume() {
		// Runs after onActivityCreated, so listView is already set; equals is called on the stored
		// names, so both must be non-null here.
		if (BrametraApplication.getmInstances().getCommunityName().equals("")
				|| BrametraApplication.getmInstances().getUsername().equals("")) {
			listView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
		}
		//如果当前有数据 验证当前小区是不是当前账户小区
		if(dataList.size()>0){
			String name = dataList.get(0).getName();
			// The first room's name is compared with the current community name, so a change of
			// community since the last load triggers a reload.
			if(!name.equals(BrametraApplication.getmInstances().getCommunityName())){
				loadAsyn();		
			}
			//多于一个聊天室时也重新加载
			if(dataList.size()>1){
				// If both checks pass, the second loadAsyn call returns at once because the first
				// call has already set isRefresh.
				loadAsyn();	
			}
		}
		super.onResume();
	}
	
	// 数据初始化
	private void initData() {
		listView.setRefreshTime(DateFormate.dateFormate());
		loadAsyn();
		adapter = new ChatRoomAdapter(getActivity(), dataList);
		listView.setAdapter(adapter);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				listView.setRefreshTime(DateFormate.dateFormate());
				loadAsyn();
			}

			@Override
			public void onLoadMore() {
			}
		});
		listView.setOnItemClickListener(this);
	}

	private void loadAsyn() {
		// isRefresh is cleared only in the success and failure callbacks, so calls made while a
		// request is pending are dropped, not queued.
		if (!isRefresh) {
			isRefresh = true;
			// The old rows are dropped before the request starts, so a failed request leaves the
			// list empty. The first load runs before the adapter is made.
			dataList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			AsyncHttpClient client = new AsyncHttpClient();
			Map<String, String> map = new HashMap<String, String>();
			map.put("city", BrametraApplication.getmInstances().getCity());
			map.put("area", BrametraApplication.getmInstances().getArea());
			map.put("room", BrametraApplication.getmInstances().getCommunityName());
			RequestParams params = new RequestParams(map);
			client.post(Connection.CHATROOM, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.e("", "" + response);
					try {
						JSONArray jsonArray = response.getJSONArray("datasource");
						Gson gson = new Gson();
						// 解析
						for (int i = 0; i < jsonArray.length(); i++) {
							ChatRoomInfo info = gson.fromJson(jsonArray.get(i).toString(),
									ChatRoomInfo.class);
							dataList.add(info);
						}
						// adapter is assigned in initData right after the first loadAsyn call,
						// before any response can be delivered, so it is set by now.
						adapter.notifyDataSetChanged();
						// 当返回数据不足十条认为是全部加载完毕
						if(dataList.size()<10){
							listView.yinchang();
							listView.setPullLoadEnable(false);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// Reached even after a JSONException, so a malformed response still releases
					// the flag and stops the refresh indicator.
					isRefresh = false;
					listView.stopRefresh();
					listView.stopLoadMore();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					// Both failure variants reset the same state as success; without this the flag
					// would stay set and every later load would be skipped.
					listView.stopRefresh();
					listView.stopLoadMore();
					isRefresh = false;
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					listView.stopRefresh();
					listView.stopLoadMore();
					isRefresh = false;
					super.onFailure(statusCode, headers, responseString, throwable);
				}
			});
		}
	}

	private void initView() {
		listView = (XListView) view.findViewById(R.id.groupchat_listview);
		pushNews = (LinearLayout) view.findViewById(R.id.pushnews);
		pushNews.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), Property_news.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Adapter positions are shifted by one against dataList: position 0 and position size+1
		// are not rooms. Example: with 3 rooms, positions 1 to 3 open dataList entries 0 to 2,
		// while positions 0 and 4 do nothing.
		if(position != 0 && position != dataList.size() + 1){
			RongIM.getInstance().startConversation(getActivity(), Conversation.ConversationType.CHATROOM,
				dataList.get(position - 1).getId(), dataList.get(position - 1).getName());
		}
		
	}
}
