/*
 * Shows the details of one activity and lets the user join it. initData reads the id from the
 * "actitveid" extra and, when it is present, loadAsyn posts it; Gson maps the returned datasource
 * onto activityInfos, which DealData writes into the views. Both clickable rows do nothing until
 * activityInfos is set: the join row posts the id, the current time and the username, and the
 * address row opens AddressMarketActivity with the activity's coordinates. The progress dialog dia
 * is shown for each request and cancelled when it ends.
 */
package com.brametra.quanmin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brametra.address.AddressMarketActivity;
import com.brametra.app.BrametraApplication;
import com.brametra.app.R;
import com.brametra.diyview.ProgressDia;
import com.brametra.quanmin.beans.ActivityInfos;
import com.brametra.tools.Connection;
import com.brametra.tools.DateFormate;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_details extends Activity implements View.OnClickListener{

	private TextView title,numbers,times,address,member,contents;
	private RadioButton rButton;
	private TextView radio_text;
	private AsyncHttpClient client = new AsyncHttpClient();
	private BitmapUtils utils;
	private ImageView picture;
	private ActivityInfos activityInfos;
	private LinearLayout joinActivity,addressLinear;
	private ProgressDia dia;
	private String activityId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		initView();
		initData();
	}

	/**
	 * 初始化拿到intent的数据;
	 */
	private void initData() {
		radio_text.setText("活动详情");
		// Without extras or without the id nothing is requested, and the screen shows only its
		// title text.
		if(getIntent().getExtras() != null){
			activityId = getIntent().getExtras().getString("actitveid");
			if(activityId != null){
				// dia is created only here; joinActivity can rely on it because it is reachable
				// only once details have loaded, which needs this branch.
				dia = new ProgressDia(this);
				loadAsyn(activityId);
			}
		}
	}

	private void initView() {
		radio_text=(TextView)findViewById(R.id.radio_text);
		rButton = (RadioButton) findViewById(R.id.head_back);
		picture=(ImageView)findViewById(R.id.img_bg);
		title=(TextView)findViewById(R.id.activity_title);
		numbers=(TextView)findViewById(R.id.howmuch);
		times=(TextView)findViewById(R.id.juti_time);
		address=(TextView)findViewById(R.id.details_address);
		member=(TextView)findViewById(R.id.members);
		contents=(TextView)findViewById(R.id.tongzhi_activity);
		joinActivity=(LinearLayout)findViewById(R.id.joinActivity);
		addressLinear=(LinearLayout)findViewById(R.id.address_ll);
		addressLinear.setOnClickListener(this);
		joinActivity.setOnClickListener(this);
		rButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * 异步加载详情;
	 */
	private void loadAsyn(String activityId){
		dia.show();
		RequestParams params = new RequestParams("actitveid", activityId);
		client.post(Connection.ACTIVITYDETAIL, params , new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				dia.cancel();
				try {
					// A missing datasource throws JSONException and leaves the screen empty; a
					// JSON null becomes the text "null", which Gson maps to null, giving the
					// deleted-activity toast.
					String datasource = response.get("datasource").toString();
					Gson gson = new Gson();
					activityInfos = gson.fromJson(datasource, ActivityInfos.class);
					if(activityInfos == null){
						Toast.makeText(Activity_details.this, "此活动已被删除！", Toast.LENGTH_SHORT).show();
						return;
					}
					DealData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				super.onSuccess(statusCode, headers, response);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Each failure path only closes the dialog; no message is shown.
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
	/**
	 * 设置数据到控件
	 */
	private void DealData() {
		/**
		 * 加载封面
		 */
		utils = new BitmapUtils(this);
		// BitmapUtils fetches the cover from its URL and sets it on picture.
		utils.display(picture, activityInfos.getSendpictureurl());
		
		title.setText(activityInfos.getTitle());
		String limitNum = activityInfos.getLimitnum();
		String number=activityInfos.getPartnum();
		// Shown as joined/limit; for example, partnum "3" and limitnum "20" give "3/20".
		numbers.setText(number+"/"+limitNum);
		times.setText(DateFormate.dateFormate(activityInfos.getSenddate()));
		address.setText(activityInfos.getSendaddress());
		member.setText(activityInfos.getSendpro());
		contents.setText(activityInfos.getSendcontent());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.joinActivity:
			// Both rows ignore clicks until the details have loaded.
			if(activityInfos != null){
				joinActivity();
			}
			break;
		case R.id.address_ll:
			if(activityInfos != null){
				Intent i=new Intent(this,AddressMarketActivity.class);
				i.putExtra("lng", activityInfos.getLng());
				i.putExtra("lat", activityInfos.getLat());
				startActivity(i);
			}
			break;
		}
		
	}
	/**
	 * 参加活动的点击事件;
	 */
	private void joinActivity() {
		dia.show();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("actitveid", activityId);
		// The join time is the current time in milliseconds since the epoch, sent as a decimal
		// string.
		map.put("jontime", System.currentTimeMillis()+"");
		map.put("jonmember", BrametraApplication.getmInstances().getUsername());
		RequestParams params = new RequestParams(map);
		client.post(Connection.JOINACTIVITY, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Log.e("", response.toString());
				try {
					JSONObject datasource = response.getJSONObject("datasource");
					String fg = datasource.getString("fg");
					// Only this exact reply text counts as a join; the counter is then shown one
					// higher, so "3/20" becomes "4/20", while activityInfos keeps the old count.
					// Any reply text is shown as a toast.
					if("参加成功，敬请关注活动开始!".equals(fg)){
						String limitNum = activityInfos.getLimitnum();
						int number = Integer.parseInt(activityInfos.getPartnum());
						number ++;
						numbers.setText(number+"/"+limitNum);
					}
					Toast.makeText(Activity_details.this, fg, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after both a parsed reply and a JSON error, so the dialog closes in
				// either case.
				dia.cancel();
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
