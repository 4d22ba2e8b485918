/*
 * Lists the user's own posts page by page in an XListView. loadAsyn posts the user name, type "0"
 * and a page number to Connection.MYARTICLLIST. It turns each element of the datasource array into
 * a HotYiInfos with Gson and appends it to dataList, the same list the adapter shows. The
 * isRefresh flag lets only one request run at a time; pull-to-refresh empties the list and reloads
 * page 1, while load-more asks for the next page. initView must run before initData, because
 * initData uses the adapter and list view that initView creates.
 */
package com.brametra.myperson;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brametra.app.BrametraApplication;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的帖子
 * */
public class Property_person_Aboutme extends Activity {

	private AsyncHttpClient client = new AsyncHttpClient();
	private ArrayList<HotYiInfos> dataList = new ArrayList<HotYiInfos>();
	private HotYiAdapter adapter;
	/**
	 * Holds the last page requested. Load-more raises it before the request and both failure
	 * handlers lower it again, so after a failed load of page 3 the next load-more asks for page 3
	 * again.
	 */
	private int page = 1;
	private RadioButton head_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiuzhu);
		initView();
		initData();
		
	}
	
	private void initData(){
		xlistview.setRefreshTime(DateFormate.dateFormate());
		xlistview.setPullLoadEnable(true);
		loadAsyn(1);
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh is ignored while a request is in flight, so the list is not cleared
				// while a response is still being appended to it.
				if (isRefresh) return;
				xlistview.setRefreshTime(DateFormate.dateFormate());
				// Re-enables load-more, which a short page may have turned off.
				xlistview.setPullLoadEnable(true);
				dataList.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				loadAsyn(page);
			}

			@Override
			public void onLoadMore() {
				if (isRefresh) return;
				page++;
				loadAsyn(page);
			}
		});
	}
	private boolean isRefresh = false;
	
	/**
	 * The parameter shadows the field page, so the failure handlers reach the field through
	 * Property_person_Aboutme.this.
	 */
	private void loadAsyn(int page) {
		if (!isRefresh) {
			isRefresh = true;
			HashMap<String, String> map = new HashMap<String, String>();

			map.put("username", BrametraApplication.getmInstances().getUsername());
			map.put("type", "0");
			map.put("page", page + "");
			RequestParams params = new RequestParams(map);
			client.post(Connection.MYARTICLLIST, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Log.e("", response.toString());
							try {
								String message = response.getString("message");
								if ("0".equals(message)) {
									JSONArray jsArray = response.getJSONArray("datasource");
									Gson gson = new Gson();
									for (int i = 0; i < jsArray.length(); i++) {
										HotYiInfos hotYiInfos = gson.fromJson(jsArray.get(i).toString(),
														HotYiInfos.class);

										dataList.add(hotYiInfos);

									}
									// A page of fewer than 10 items, say 7, is taken as the last
									// one: the footer is hidden and load-more is disabled until
									// the next refresh.
									if (jsArray.length() < 10) {
										xlistview.yinchang();
										xlistview.setPullLoadEnable(false);
									}

									adapter.notifyDataSetChanged();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
							// These lines run after a success, an error message or a JSONException
							// alike, so the indicators stop and isRefresh is cleared for the next
							// request.
							xlistview.stopLoadMore();
							xlistview.stopRefresh();
							isRefresh = false;
							super.onSuccess(statusCode, headers, response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							xlistview.stopLoadMore();
							xlistview.stopRefresh();
							isRefresh = false;
							Property_person_Aboutme.this.page--;
							super.onFailure(statusCode, headers, responseString,
									throwable);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							xlistview.stopLoadMore();
							xlistview.stopRefresh();
							isRefresh = false;
							Property_person_Aboutme.this.page--;
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}

					});
		}
	}

	private TextView titles;
    private XListView xlistview;
    private void initView(){
        titles=(TextView) findViewById(R.id.radio_text);
        head_back=(RadioButton) findViewById(R.id.head_back);
        xlistview= (XListView) findViewById(R.id.list);
        titles.setText("我的帖子");
        adapter = new HotYiAdapter(this, dataList);
	    xlistview.setAdapter(adapter);
        // 返回按钮
        head_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
