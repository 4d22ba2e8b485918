/*
 * Shows one help request, fetched by the id passed in the intent extra "helpId". onCreate binds
 * the views and then calls initData, which creates the progress dialog and image loader and posts
 * the id to the server. The success handler parses "datasource" into a HelpDetailsInfo held in
 * infos, and dealData fills the views from it. Tapping the picture opens LookPhotoActivity with
 * the full picture string. The views must be bound before initData runs, because initData sets the
 * title and the reply fills the same views.
 */
package com.brametra.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brametra.app.R;
import com.brametra.diyview.ProgressDia;
import com.brametra.help.bean.HelpDetailsInfo;
import com.brametra.tools.CircleImageView;
import com.brametra.tools.Connection;
import com.brametra.tools.RelativeDateFormat;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *这个类用去查看帮助类里面的信息
 */
public class HelpDetailsActivity extends Activity {

	private RadioButton back;
	private TextView title;
	private CircleImageView icon;
	private TextView name;
	private TextView time;
	private TextView address;
	private TextView contents;
	private ImageView pictures;
	//异步请求
	private AsyncHttpClient client = new AsyncHttpClient();
	//加载图片
	private BitmapUtils utils;
	//提示加载
	private ProgressDia dia;
	private HelpDetailsInfo infos;
	private TextView titles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quanwen_limain);
		initView();
		initData();
	}

	/*
	 *初始化数据
	 */
	private void initData() {
		//获取链接数据
		String helpId = getIntent().getStringExtra("helpId");
		// With no "helpId" extra nothing is requested, the dialog and image loader are never
		// created, and the views keep their layout defaults.
		if(helpId != null){
			//初始化提示加载框
			dia = new ProgressDia(this);
			//初始化图片加载框
			utils = new BitmapUtils(this);
			//向服务器请求数据
			loadAsyn(helpId);
			title.setText("求助详情");
		}
	}

	/*
	 *加载服务器数据
	 */
	private void loadAsyn(String id) {
		dia.show();
		RequestParams params = new RequestParams("id",id);
		// The reply arrives in the callback. Message "0" marks success; any other value leaves the
		// views unfilled but still closes the dialog.
		client.post(Connection.HELPDETAIL, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					String message = response.getString("message");
					// get(...).toString() keeps "datasource" as raw JSON text for Gson to map onto
					// HelpDetailsInfo. A missing key throws JSONException, which is only printed.
					String datasource = response.get("datasource").toString();
					if("0".equals(message)){
						Gson gson = new Gson();
						infos = gson.fromJson(datasource, HelpDetailsInfo.class);
						Log.e("", String.valueOf(infos));
						if(infos != null){
							dealData();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs after both the parsed path and the exception path, so the dialog
				// closes whatever the body held.
				dia.cancel();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Both failure overloads close the dialog. Which one fires depends on whether the
				// error body parsed as JSON.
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

	/*
	 *初始化界面
	 */
	private void dealData() {
		// A null portrait falls back to the bundled icon drawable. Any non-null value, even an
		// empty one, goes to the loader.
		if (infos.getPortrait() == null){
			icon.setImageResource(R.drawable.icon);
		}else{
			utils.display(icon, infos.getPortrait());
		}
		name.setText(infos.getNick());
		RelativeDateFormat format=new RelativeDateFormat();
		// getTimes is read as epoch milliseconds. A null or non-numeric value makes parseLong
		// throw NumberFormatException here.
		Date date = new Date(Long.parseLong(infos.getTimes()));
		String times = format.format(date);
		time.setText(times);
		address.setText(infos.getAddress());
		titles.setText(infos.getTitles());
		contents.setText(infos.getContents());
		final String pic = infos.getPicture();
		if(pic == null){
			pictures.setVisibility(View.GONE);
		}else{
			pictures.setVisibility(View.VISIBLE);
			// The picture field may hold several addresses separated by commas. Only the first is
			// shown, e.g. "a.jpg,b.jpg" displays a.jpg, while the whole string goes to the viewer.
			String[] pics = pic.split(",");
			utils.display(pictures, pics[0]);
		}
		// The listener is set even when the picture is hidden, but a GONE view gets no taps.
		pictures.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(HelpDetailsActivity.this,LookPhotoActivity.class);
				i.putExtra("img", pic);
				startActivity(i);
			}
		});
	}

	/*
	 *初始化控件
	 */
	private void initView() {
		back = (RadioButton) findViewById(R.id.head_back);
		title = (TextView) findViewById(R.id.radio_text);
		icon = (CircleImageView) findViewById(R.id.tuxian);
		name = (TextView) findViewById(R.id.nhd);
		time = (TextView) findViewById(R.id.dksjd);
		address = (TextView) findViewById(R.id.nagexiao);
		contents = (TextView) findViewById(R.id.jiahi);
		pictures = (ImageView) findViewById(R.id.sjdis);
		titles = (TextView) findViewById(R.id.titles);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
