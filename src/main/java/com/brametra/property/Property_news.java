/*
 * Shows a paged list of news for the user's community, with pull to refresh and load more.
 * initdata posts the community name and a page number, and its callback maps each datasource
 * element with Gson into datalist, which NewsAdapter displays. Refresh empties datalist and asks
 * for page 1, load-more asks for the next page, and a page of fewer than 10 items turns load-more
 * off. The header buttons close the screen or open Property_Pushnews.
 */
package com.brametra.property;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.brametra.app.BrametraApplication;
import com.brametra.app.R;
import com.brametra.myclass.NewsInfo;
import com.brametra.tools.Connection;
import com.brametra.tools.DateFormate;
import com.brametra.tools.XListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Property_news extends Activity {
	private XListView listView;
	/**
	 * The same list object is handed to NewsAdapter, so items added or cleared here appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<NewsInfo> datalist = new ArrayList<NewsInfo>();
	private View view;
	private RadioButton head_back_bt;
	private ImageView img_scan;
	private NewsAdapter adapter;
	private AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Number of the page last requested. It starts at 1, refresh sets it back to 1, and a failed
	 * request takes it back by one.
	 */
	private int page = 1;
	/**
	 * True while a news request is in flight. initdata drops any call made meanwhile instead of
	 * queueing it, and refresh and load-more return at once, so neither clears the list nor moves
	 * the page number for a request that is not sent.
	 */
	private boolean isRefresh = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.property_news);
		// The response is handled asynchronously, after this method has assigned listView and
		// adapter, which the callbacks use.
		initdata(page);
		listView = (XListView) findViewById(R.id.list);
		adapter = new NewsAdapter(this, datalist);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setRefreshTime(DateFormate.dateFormate());
		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				if (isRefresh) return;
				// Clearing here rather than in the callback means the list stays empty if the
				// request fails; load-more is enabled again because a short last page may have
				// turned it off.
				datalist.clear();
				page = 1;
				listView.setPullLoadEnable(true);
				listView.setRefreshTime(DateFormate.dateFormate());
				initdata(page);
			}
			
			@Override
			public void onLoadMore() {
				if (isRefresh) return;
				// Raised before the request; for example, from page 2 a load-more asks for page 3,
				// and a failure brings page back to 2.
				page = page + 1;
				initdata(page);
			}
		});
		head_back_bt = (RadioButton) findViewById(R.id.head_back_bt);
		head_back_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		img_scan=(ImageView)findViewById(R.id.img_scan);
		img_scan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Property_news.this,Property_Pushnews.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * 获取数据
	 */
	private void initdata(int page) {
		if(!isRefresh){
			isRefresh = true;
		Map<String, String> map = new HashMap<String, String>();
		map.put("communityname", BrametraApplication.getmInstances().getCommunityName());
		map.put("page", page + "");
		RequestParams params = new RequestParams(map);
		client.post(Connection.HUOQUNEWS, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				
				Log.e("", response.toString()+"hhhhhh");
				JSONArray jsonArray;
				try {
					// Only the message "0" counts as success; any other value shows a toast and
					// leaves datalist and page as they are.
					if(response.getString("message").equals("0")){
					jsonArray = response.getJSONArray("datasource");
					
					for (int i = 0; i < jsonArray.length(); i++) {
						Gson gson=new Gson();
						NewsInfo info = gson.fromJson(jsonArray.get(i).toString(),  NewsInfo.class);
						Log.e("",info.toString());
						datalist.add(info);
						adapter.notifyDataSetChanged();
					}
					// A page with fewer than 10 items is taken as the last one, so load-more stays
					// off until onRefresh enables it again.
					if(jsonArray.length() < 10){
						listView.yinchang();
						listView.setPullLoadEnable(false);
					}
					// Every branch ends by clearing the guard and stopping both indicators, so
					// whichever gesture started the request finishes and the next one can be sent.
					isRefresh = false;
					listView.stopLoadMore();
					listView.stopRefresh();
					}else {
						Toast.makeText(Property_news.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
						isRefresh = false;
						listView.stopLoadMore();
						listView.stopRefresh();
					}
				} catch (JSONException | JsonSyntaxException e) {
					e.printStackTrace();
					isRefresh = false;
					listView.stopLoadMore();
					listView.stopRefresh();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// The page was not loaded, so the next load-more asks for it again.
				Property_news.this.page--;
				isRefresh = false;
				listView.stopLoadMore();
				listView.stopRefresh();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Same reset for failures whose body is not a JSON object; a failed first load
				// leaves page at 0, so the next load-more asks for page 1.
				Property_news.this.page--;
				isRefresh = false;
				listView.stopLoadMore();
				listView.stopRefresh();
				super.onFailure(statusCode, headers, responseString, throwable);
				Log.e("", responseString+"bbbbbbbb");
			}
			
			
			
			
		});
		}
	}
}
