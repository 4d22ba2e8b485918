/*
 * Lists the help requests the current user has posted, page by page, in a pull-to-refresh
 * XListView. initData hands the shared dataList to the adapter and requests page 1. The refresh
 * and load-more callbacks adjust page and call asynload, whose success handler appends each parsed
 * MyHelpInfos to dataList and notifies the adapter. The isRefresh flag keeps requests one at a
 * time so pages cannot interleave, and a short page switches load-more off.
 */
package com.brametra.help;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brametra.app.BrametraApplication;
import com.brametra.app.R;
import com.brametra.help.adapter.MyHelpAdapter;
import com.brametra.help.bean.MyHelpInfos;
import com.brametra.tools.Connection;
import com.brametra.tools.DateFormate;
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

/*
 *我的帮助类供给用户查看自己发布的信息
 */
public class MyHelpActivity extends Activity {

	private RadioButton back;
	private TextView titles;
	private XListView xListView;
	//异步请求
	private AsyncHttpClient client = new AsyncHttpClient();
	//适配器
	private MyHelpAdapter adapter;
	//数据
	private ArrayList<MyHelpInfos> dataList = new ArrayList<MyHelpInfos>();
	/**
	 * Pages are numbered from 1. A refresh resets to 1, loading more adds one and a failed request
	 * takes it off again.
	 */
	private int page =1;
	/**
	 * True while a request is in flight. Calls made meanwhile are dropped, refresh and load-more
	 * return at once, and the success and failure paths both clear it.
	 */
	private boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myhelpactivity);
		initView();
		initData();
	}

	/*
	 *初始化数据
	 */
	private void initData() {
		//初始化适配器
		adapter = new MyHelpAdapter(this,dataList);
		//设置适配器
		xListView.setAdapter(adapter);
		//设置刷新时间
		xListView.setRefreshTime(DateFormate.dateFormate());
		//向服务器请求数据
		asynload(1);
		//添加监听器
		xListView.setXListViewListener(new XListView.IXListViewListener(){

			@Override
			public void onRefresh() {
				if (isRefresh) return;
				// Re-enables load-more, which an earlier short page may have switched off, before
				// reloading from page 1.
				xListView.setPullLoadEnable(true);
				// The list is emptied before the request, so it stays empty until the first page
				// arrives, and a failed refresh leaves it empty.
				dataList.clear();
				page = 1;
				xListView.setRefreshTime(DateFormate.dateFormate());
				asynload(page);
			}

			@Override
			public void onLoadMore() {
				if (isRefresh) return;
				// Page advances before the request. After page 2 has loaded, load-more asks for 3,
				// and a failure brings it back to 2.
				page = page+1;
				asynload(page);
			}	
		});
	}

	/*
	 *向服务器请求数据
	 */
	private void asynload(int page) {
		// The flag is set before the post and cleared in every handler, so it also guards the
		// first call from initData.
		if(!isRefresh){
			isRefresh = true;
			HashMap<String,String> map = new HashMap<String,String>();
			// The user id comes from the application singleton, and the page goes as text, e.g.
			// page 3 is sent as "3".
			map.put("userid", BrametraApplication.getmInstances().getId());
			map.put("page", page+"");
			RequestParams params = new RequestParams(map);
			client.post(Connection.MYHELP, params,new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					Log.e("", response.toString());
					Gson gson = new Gson();
					try {
						// A missing "datasource" array throws JSONException before any row is
						// added. The flag is still cleared below.
						JSONArray jsonArray = response.getJSONArray("datasource");
						for(int i = 0 ; i < jsonArray.length() ; i++){
							MyHelpInfos infos = gson.fromJson(jsonArray.get(i).toString(), MyHelpInfos.class);
							dataList.add(infos);
						}
						// Fewer than 10 rows counts as the last page. 7 rows turns load-more off
						// and 10 keeps it on, so a final page of exactly 10 needs one more, empty
						// request to end.
						if(jsonArray.length()<10){
							xListView.setPullLoadEnable(false);
						}else{
							xListView.setPullLoadEnable(true);
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The flag is cleared and both the header and footer indicators are stopped
					// whether or not parsing succeeded, so the list does not stay in its loading
					// state.
					isRefresh = false;
					xListView.stopLoadMore();
					xListView.stopRefresh();
					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// The page was not loaded, so the next load-more asks for it again.
					MyHelpActivity.this.page--;
					isRefresh = false;
					xListView.stopLoadMore();
					xListView.stopRefresh();
					// Load-more is re-enabled so the user can retry the page that failed.
					xListView.setPullLoadEnable(true);
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// This is the same recovery as the JSON failure overload, for error bodies
					// that are not JSON.
					MyHelpActivity.this.page--;
					isRefresh = false;
					xListView.stopLoadMore();
					xListView.stopRefresh();
					xListView.setPullLoadEnable(true);
					super.onFailure(statusCode, headers, responseString, throwable);
				}

			});
		}
	}

	/*
	 *初始化控件
	 */
	private void initView() {
		back = (RadioButton) findViewById(R.id.head_back);
		titles = (TextView) findViewById(R.id.radio_text);
		xListView = (XListView) findViewById(R.id.xlistView);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titles.setText("我的求助");
	}

}
