/*
 * Lists nearby help requests in a pull-to-refresh XListView, paging through the SURROUNDHELP
 * endpoint using the latitude and longitude stored in the application singleton. The refresh and
 * load-more callbacks change the shared page counter and dataList, and loadData appends each
 * page's results to dataList, which the adapter displays directly. The isRefresh flag lets only
 * one request run at a time and is cleared in both the success and the failure callbacks. A page
 * of fewer than 10 items turns off loading more; a refresh turns it back on and restarts from page
 * 1.
 */
package com.brametra.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brametra.help.HelpDetailsActivity;
import com.brametra.help.SendHelp;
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

/**
 * 互助：周边的求助信息
 */
public class HelpFragment extends Fragment {

	private View view;
	private XListView xlistview;
	private TextView send;
	private MyHelpAdapter adapter;
	private AsyncHttpClient client = new AsyncHttpClient();
	private ArrayList<MyHelpInfos> dataList = new ArrayList<MyHelpInfos>();
	// 当前页数
	private int page = 1;
	// 是否正在请求
	private boolean isRefresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls and detached from any old parent
		// before it is returned, so the list and its data survive the host recreating the
		// fragment's view.
		if (view == null)
			view = View.inflate(getActivity(), R.layout.help_fragment, null);
		ViewGroup v = (ViewGroup) view.getParent();
		if (v != null)
			v.removeView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
		// Starts the first load with the current page counter.
		loadData(page);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		xlistview = (XListView) view.findViewById(R.id.help_list);
		send = (TextView) view.findViewById(R.id.help_send);
		adapter = new MyHelpAdapter(getActivity(), dataList);
		xlistview.setAdapter(adapter);
		// 发布求助
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SendHelp.class);
				startActivity(intent);
			}
		});
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// 跳过头部和尾部
				if (position != 0 && position != dataList.size() + 1) {
					Intent intent = new Intent(getActivity(), HelpDetailsActivity.class);
					intent.putExtra("helpId", dataList.get(position - 1).getId());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 下拉刷新与加载更多监听
	 */
	private void initData() {
		xlistview.setRefreshTime(DateFormate.dateFormate());
		xlistview.setPullLoadEnable(true);
		xlistview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				xlistview.setRefreshTime(DateFormate.dateFormate());
				xlistview.setPullLoadEnable(true);
				// The old items are cleared before page 1 is requested, so the new results replace
				// them instead of being appended.
				dataList.clear();
				page = 1;
				loadData(page);
			}

			@Override
			public void onLoadMore() {
				// The counter advances before the request so that loadData asks for the next page,
				// for example page 2 after the first page.
				page++;
				loadData(page);
			}
		});
	}

	/**
	 * 按小区的经纬度获取周边求助
	 */
	private void loadData(int page) {
		// Ignores the call while an earlier request is still pending; every response callback
		// resets the flag.
		if (isRefresh)
			return;
		isRefresh = true;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("lat", BrametraApplication.getmInstances().getLat());
		map.put("lng", BrametraApplication.getmInstances().getLng());
		// The page number is sent as a string, like the coordinates.
		map.put("page", page + "");
		RequestParams params = new RequestParams(map);
		client.post(Connection.SURROUNDHELP, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Log.e("", response.toString());
				super.onSuccess(statusCode, headers, response);
				try {
					String message = response.getString("message");
					// Only message "0" adds items; any other message leaves the list unchanged but
					// still stops the indicators below.
					if ("0".equals(message)) {
						JSONArray jsonArray = response.getJSONArray("datasource");
						Gson gson = new Gson();
						for (int i = 0; i < jsonArray.length(); i++) {
							MyHelpInfos infos = gson.fromJson(jsonArray.get(i).toString(), MyHelpInfos.class);
							dataList.add(infos);
						}
						// 不足10条说明是最后一页
						if (jsonArray.length() < 10) {
							xlistview.yinchang();
							xlistview.setPullLoadEnable(false);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Both indicators are stopped because this handler cannot tell whether a refresh
				// or a load-more started the request; clearing isRefresh afterwards lets the next
				// load through.
				xlistview.stopLoadMore();
				xlistview.stopRefresh();
				isRefresh = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Both failure overloads reset the indicators and the flag, so a failed request
				// does not block later loads.
				xlistview.stopLoadMore();
				xlistview.stopRefresh();
				isRefresh = false;
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				xlistview.stopLoadMore();
				xlistview.stopRefresh();
				isRefresh = false;
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
}
