/*
 * Search screen that posts the typed keyword and a page number to the search endpoint and appends
 * the parsed results to dataList, which backs the XListView adapter. A tap on the search icon with
 * non-blank text saves the text in contents and loads page 1. Pull-to-refresh reloads page 1 and
 * load-more fetches the next page, both for the saved keyword. isRefresh allows one request at a
 * time. A page with fewer than 10 results turns load-more off, and a failed request steps page
 * back.
 */
package com.brametra.quanmin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.brametra.app.R;
import com.brametra.quanmin.adapter.HotYiAdapter;
import com.brametra.quanmin.beans.HotYiInfos;
import com.brametra.tools.Connection;
import com.brametra.tools.DateFormate;
import com.brametra.tools.XListView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quanmin.brametra.son.Property_youtiao;
import com.quanmin.brametra.son.Quan_first;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search screen.
 */
public class Property_sousuo extends Activity implements View.OnClickListener{
	private Property_youtiao youtiao;
	private Quan_first first;
	private RadioButton head_back;
	private EditText radio_text;
	private XListView xlistview;
	private HotYiAdapter adapter;
	private ImageView sosuo;
	private int index=0;
	/**
	 * Sent as "key"; it changes only on a search tap, so refresh and load-more repeat the last
	 * search, and a refresh before any search sends an empty key.
	 */
	private String contents="";
	/*A network request client (asynchronous).*/
	private AsyncHttpClient client = new AsyncHttpClient();
	/*Save data list.*/
	private ArrayList<HotYiInfos> dataList = new ArrayList<HotYiInfos>();
	/*Request data of the first page.*/
	private int page = 1;
	/**
	 * True from the moment a request is sent until its success or failure callback runs; the list
	 * listeners and loadAsync do nothing while it is set.
	 */
	private boolean isRefresh = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sousuokuang);
		initview();
		initData();
	}

	private void initData() {
		adapter = new HotYiAdapter(this, dataList);
		xlistview.setAdapter(adapter);
		xlistview.setRefreshTime(DateFormate.dateFormate());
		xlistview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// The early return keeps the list from being cleared while a pending response is
				// still going to append to it.
				if (isRefresh)
					return;
				/*1.Set the refresh time of the listView.
				 * 2.Set listView can load data.
				 * 3.clear data list.
				 * 4.Set the page number to the first page.
				 * 5.Loading data.*/
				xlistview.setRefreshTime(DateFormate.dateFormate());
				xlistview.setPullLoadEnable(true);
				dataList.clear();
				page = 1;
				loadAsync(page);

			}

			@Override
			public void onLoadMore() {
				if (isRefresh)
					return;
				//page plus 1.
				page++;
				// For example page 3 becomes 4; if that request fails, the handler sets it back to
				// 3.
				loadAsync(page);
			}

		});
		
	}
	private void initview() {
		youtiao = new Property_youtiao();
		first = new Quan_first();
		head_back=(RadioButton) findViewById(R.id.head_back);
		head_back.setOnClickListener(this);
		sosuo= (ImageView) findViewById(R.id.sosuo);
		radio_text= (EditText) findViewById(R.id.radio_text);
		xlistview = (XListView) findViewById(R.id.listView);
		sosuo.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.sosuo:
			// Blank input is checked after trimming, but the untrimmed text is what gets stored,
			// so "  tea " is sent with its spaces.
			if("".equals(radio_text.getText().toString().trim())){
				Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			}else{
				contents = radio_text.getText().toString();
				// A new search starts again from page 1, as onRefresh does.
				xlistview.setPullLoadEnable(true);
				dataList.clear();
				page = 1;
				loadAsync(page);
			}
			break;
			}
		}
	/**
	 * 
	 * Network asynchronous load.
	 * @param i page number
	 */
	private void loadAsync(int i) {
		// While a request is pending, the call does nothing.
		if (!isRefresh) {
			isRefresh = true;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("key", contents);
			map.put("page", i+"");
			RequestParams params = new RequestParams(map);
			client.post(Connection.SEARCHBBS, params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						// Results are read only when "message" is "0"; any other value leaves the
						// list as it was, and a missing key throws JSONException, yet the spinners
						// are still stopped below.
						String message = response.getString("message");
						if ("0".equals(message)) {
							JSONArray jsArray = response.getJSONArray("datasource");
							Gson gson = new Gson();
							for (int i = 0; i < jsArray.length(); i++) {
								HotYiInfos infos = gson.fromJson(jsArray.get(i).toString(),HotYiInfos.class );
								dataList.add(infos);
							}
							
							// Fewer than 10 results means the last page: 4 results turn load-more
							// off, while exactly 10 keep it on until a shorter page arrives.
							if(jsArray.length()<10){
								xlistview.yinchang();
								xlistview.setPullLoadEnable(false);
							}
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// These run after the try block, so they also run after a parse error or a
					// non-"0" message, and the flag is always cleared on success.
					xlistview.stopLoadMore();
					xlistview.stopRefresh();
					isRefresh = false;

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {

					super.onFailure(statusCode, headers, responseString, throwable);
					xlistview.stopLoadMore();
					xlistview.stopRefresh();
					isRefresh = false;
					// After a failed page-1 search or refresh, page drops to 0, so the next
					// load-more asks for page 1 again.
					page--;
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					xlistview.stopLoadMore();
					xlistview.stopRefresh();
					isRefresh = false;
					page--;
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
				
			});
		}
	}
}
