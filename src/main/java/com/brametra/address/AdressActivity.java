/*
 * Shows communities near the device's current position and lets the user pick one or add a new one
 * as their address. On create it starts repeated AMap location updates. The first fix with a
 * non-empty province stops them and posts the coordinates to the server, whose pages of results
 * fill an XListView with pull-to-refresh and load-more. Picking a row copies that community into
 * the application-wide BrametraApplication instance, then updateAddress posts its name as the
 * user's address and closes the screen on success. The add button opens AddLocationActivity; the
 * location it returns goes through a dialog asking for a community name, and add_community posts
 * it and on success stores the server's id and name before running the same update.
 */
package com.brametra.address;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.brametra.app.BrametraApplication;
import com.brametra.app.R;
import com.brametra.app.adapter.ReturnCommunityAdapter;
import com.brametra.diyview.ProgressDia;
import com.brametra.myclass.ADDAddressDetails;
import com.brametra.myclass.ReturnCommnityDetails;
import com.brametra.tools.Connection;
import com.brametra.tools.Shimmer;
import com.brametra.tools.ShimmerTextView;
import com.brametra.tools.ToastTools;
import com.brametra.tools.XListView;
import com.brametra.tools.XListView.IXListViewListener;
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
 *
 *         发现小区页面
 */
public class AdressActivity extends Activity implements OnClickListener {

	/**
	 * Request code passed to startActivityForResult for AddLocationActivity; onActivityResult only
	 * acts when this value comes back.
	 */
	public static int MESSAGE_OK = 3;
	
	/**
	 * Result code that onActivityResult treats as "no location returned"; any other result for
	 * request 3 is read as carrying a "location" extra.
	 */
	public static int MESSAGE_Fail = 4;

	private EditText xiaoqu, louceng, danyuan, loudong, fangjian, qu, jiedao;

	private RadioButton back;

	/**
	 * 定位客户端
	 */
	public AMapLocationClient mLocationClient = null;

	public AMapLocationClientOption mLocationOption = null;

	// 构造一个ADDAddressDetails对象用于放回查询到的商圈信息
	private ADDAddressDetails addressDetails;

	private XListView suraddr_listview;

	// 添加地址的按钮
	private RelativeLayout add_address;

	/**
	 * Backing list handed to reAdapter; query callbacks append to it in place and onRefresh clears
	 * it, each followed by the adapter being told of the change.
	 */
	private ArrayList<ReturnCommnityDetails> returnCommnityDetails = new ArrayList<ReturnCommnityDetails>();

	/**
	 * Page number for the nearby-community query. It starts at 1, is reset to 1 on refresh, is
	 * raised by one before each load-more and is stepped back when a query fails.
	 */
	private int page = 1;

	private ReturnCommunityAdapter reAdapter;

	private ShimmerTextView shimmerTextView;

	/**
	 * True from the moment returncomminity posts until its reply or failure arrives; both list
	 * listeners and returncomminity check it before starting anything.
	 */
	private boolean isRefresh = false;

	private ImageView iv;

	private LinearLayout edit_addr;

	/**
	 * Kept in a field so add_community's callbacks can dismiss the dialog that setDialog built.
	 */
	private Dialog dialog;
	
	private TextView revise;

	private Shimmer shimmer;
	
	/**
	 * One client shared by returncomminity and updateAddress; add_community creates its own per
	 * call.
	 */
	AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Progress dialog shown while updateAddress waits; each of its callbacks cancels it.
	 */
	private ProgressDia dia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_address);
		// Without a username only the not-logged-in notice is shown; the screen still loads and
		// starts locating.
		if ("".equals(BrametraApplication.getmInstances().getUsername())) {
			ToastTools.NoLogin(this);
		}
		dia = new ProgressDia(this);
		initView();// 初始化控件
		// Must run after initView, because initdata creates addressDetails, which the location
		// listener writes into on every update.
		getLocation();// 获取当前位置信息

	}

	private void initView() {
		back = (RadioButton) findViewById(R.id.head_back);
		edit_addr = (LinearLayout) findViewById(R.id.address_edit);
		add_address = (RelativeLayout) findViewById(R.id.add_address);
		suraddr_listview = (XListView) findViewById(R.id.surrounding_com);
		shimmerTextView = (ShimmerTextView) findViewById(R.id.shimmer);
		iv = (ImageView) findViewById(R.id.zhuanquan);
		back.setOnClickListener(this);
		edit_addr.setOnClickListener(this);
		add_address.setOnClickListener(this);
		initdata();

	}

	private void initdata() {

		// 配置闪烁字
		shimmer = new Shimmer();
		shimmer.start(shimmerTextView);
		addressDetails = new ADDAddressDetails();
		// 配置定位图标旋转效果
		RotateAnimation animation = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// Spins the locating icon about its centre, one turn every 1.5 s without end, until a
		// query reply or failure clears the animation and hides the icon.
		animation.setDuration(1500);// 设置动画持续时间
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);
		animation.setStartTime(Animation.START_ON_FIRST_FRAME);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		iv.startAnimation(animation);
		// Load-more starts enabled; returncomminity turns it off when a page brings fewer than 10
		// rows, and onRefresh turns it back on.
		suraddr_listview.setPullLoadEnable(true);
		reAdapter = new ReturnCommunityAdapter(this, returnCommnityDetails);
		suraddr_listview.setAdapter(reAdapter);

		suraddr_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// XListView counts a header at 0 and a footer after the last row, so a row maps to
				// index position - 1; e.g. with 5 communities, positions 1–5 pick indexes 0–4,
				// while 0 and 6 are ignored.
				if (position != 0
						&& position != returnCommnityDetails.size() + 1) {
					// 1.把点击的小区信息保存到应用中
					BrametraApplication.getmInstances().setCommunityName(
							returnCommnityDetails.get(position - 1)
									.getCommunityName());
					BrametraApplication.getmInstances().setLat(
							returnCommnityDetails.get(position - 1).getLat());
					BrametraApplication.getmInstances().setLng(
							returnCommnityDetails.get(position - 1).getLng());
					BrametraApplication.getmInstances().setProvince(
							returnCommnityDetails.get(position - 1)
									.getProvince());
					BrametraApplication.getmInstances().setCity(
							returnCommnityDetails.get(position - 1).getCity());
					BrametraApplication.getmInstances().setArea(
							returnCommnityDetails.get(position - 1).getArea());
					BrametraApplication.getmInstances().setStreet(
							returnCommnityDetails.get(position - 1).getStreet());
					// A picked nearby community leaves the stored community id empty, whereas
					// add_community stores the id the server returns.
					BrametraApplication.getmInstances().setCommunityid("");
					// 2.当有地址被点击后把改地址作为用户的地址，因此需要更新数据库
					updateAddress();// finish()在方法里；
				}
			}
		});

		suraddr_listview.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				// While a query is in flight the refresh is ignored; that query stops the indicators.
				if (isRefresh) return;
				if (addressDetails != null) {
					// Old rows are dropped before page 1 is requested again, so the new results
					// are appended to an empty list.
					returnCommnityDetails.clear();
					suraddr_listview.setPullLoadEnable(true);
					page = 1;
					returncomminity(addressDetails, page);
				}

			}

			@Override
			public void onLoadMore() {
				if (isRefresh) return;
				if (addressDetails != null) {
					// The page is raised before the request. A load-more while a query is in flight
					// is ignored above, so the page number does not move on.
					page++;
					returncomminity(addressDetails, page);
				}
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:

			this.finish();
			break;

		case R.id.add_address:
			// Adding a community needs a username; otherwise only the not-logged-in notice appears
			// and nothing opens.
			if("".equals(BrametraApplication.getmInstances().getUsername())){
				ToastTools.NoLogin(this);
			}else{			
				Intent i = new Intent(this, AddLocationActivity.class);
				startActivityForResult(i, MESSAGE_OK);
			}
			break;

		default:
			break;
		}

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Proceeds for request code 3 with any result other than 4, reading the serialized
		// ADDAddressDetails stored under "location".
		if (requestCode == MESSAGE_OK && resultCode != MESSAGE_Fail) {
			ADDAddressDetails details = (ADDAddressDetails) data.getExtras()
					.getSerializable("location");
			
			setDialog(details);
			
		}
		
	}
	/**
	 * 添加地址从请求数据库的dialog
	 */
	private void setDialog(final ADDAddressDetails details) {
		dialog = new Dialog(AdressActivity.this, R.style.dialog2);
		View view = View.inflate(AdressActivity.this,
				R.layout.add_commnuty_dialog, null);
		final EditText community = (EditText) view.findViewById(R.id.add_edit);
		Button sure = (Button) view.findViewById(R.id.add_sure);
		TextView nowtv = (TextView) view.findViewById(R.id.now_address);

		// The returned location's text is shown above the field where the community name is typed.
		nowtv.setText(details.toString());
		
		if("".equals(details.toString())){
			Toast.makeText(AdressActivity.this, "地址不能为空", Toast.LENGTH_SHORT).show();
			dialog.dismiss();
			}
		
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			String text = community.getText().toString();
				// An empty name only shows a toast and keeps the dialog open; a non-empty one is
				// written into details before it is posted.
				if(!"".equals(text)){
					details.setCommunity(text);
					add_community(details);
					
				}else{
					Toast.makeText(AdressActivity.this, "社区不能为空", Toast.LENGTH_SHORT).show();
				}
				
			}
		});

		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * 获取经纬度去获取小区什么的信息
	 * 
	 * @param addressDetails
	 *            当前位置（含经纬度）
	 * @param page
	 *            页数
	 */
	private void returncomminity(ADDAddressDetails addressDetails, int page) {
		// Only one query runs at a time. isRefresh is cleared when the reply has been read, whatever
		// its message, and on either failure callback.
		if (!isRefresh) {
			isRefresh = true;
			Log.e("", "aaaa");
			HashMap<String, String> map = new HashMap<String, String>();
			Log.e("ad", "=lat:"+ addressDetails.getLat()+"=lng:"+ addressDetails.getLng());
			// Coordinates and page go as form strings built by concatenation, e.g. page 2 is sent
			// as "2"; minlis is always "1".
			map.put("lat", addressDetails.getLat()+"");
			map.put("lng", addressDetails.getLng()+"");
			map.put("page", page + "");
			map.put("minlis", "1");
			RequestParams params = new RequestParams(map);
			client.post(Connection.RETUNCOMMUNITY, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.e("", "返回：" + response.toString());
							try {
								String message = response.getString("message");
								if ("0".equals(message)) {
									JSONArray datasource = response
											.getJSONArray("datasource");
									Gson gson = new Gson();
									// Each element of datasource is turned back into text and
									// mapped by Gson to ReturnCommnityDetails, then appended, so
									// successive pages accumulate in the list.
									for (int i = 0; i < datasource.length(); i++) {
										ReturnCommnityDetails rcDetails = gson.fromJson(datasource
												.getJSONObject(i).toString(),
												ReturnCommnityDetails.class);
										returnCommnityDetails.add(rcDetails);
									}
									// Fewer than 10 rows is taken as the last page: page 3
									// returning 4 rows disables load-more, while exactly 10 rows
									// leaves it on.
									if (datasource.length() < 10) {
										suraddr_listview.setPullLoadEnable(false);
									}
									reAdapter.notifyDataSetChanged();

								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// Runs after every reply, including a non-"0" message or a JSON error:
							// stops the spinner, releases the query guard and closes both pull
							// indicators.
							iv.clearAnimation();
							iv.setVisibility(View.GONE);
							isRefresh = false;
							suraddr_listview.stopLoadMore();
							suraddr_listview.stopRefresh();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							iv.clearAnimation();
							iv.setVisibility(View.GONE);
							isRefresh = false;
							// Steps the page back so that the next load-more asks for the same
							// page again; e.g. a failed load of page 3 leaves page at 2.
							AdressActivity.this.page--;
							suraddr_listview.stopLoadMore();
							suraddr_listview.stopRefresh();
							Toast.makeText(AdressActivity.this, "连接服务器失败，请稍后尝试！",
									Toast.LENGTH_SHORT).show();
						}

						/*
						 * 连接服务器失败
						 */
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {

							// The same cleanup as the JSON failure, for replies that were not JSON
							// or never arrived.
							isRefresh = false;
							AdressActivity.this.page--;
							iv.clearAnimation();
							iv.setVisibility(View.GONE);
							suraddr_listview.stopLoadMore();
							suraddr_listview.stopRefresh();
							Toast.makeText(AdressActivity.this, "连接服务器失败，请稍后尝试！",
									Toast.LENGTH_SHORT).show();
							super.onFailure(statusCode, headers, responseString,
									throwable);
						}
					});
		}
	}

	/**
	 * 添加小区的post请求
	 * 
	 * @param details
	 */
	private void add_community(final ADDAddressDetails details) {
		Log.e("", "aaaaa");
		// Sends the saved cookie string from Utils.loadCookie as the Cookie header on this
		// request's own client.
		AsyncHttpClient client = new AsyncHttpClient();
		// 添加msg数据
		HashMap<String, String> map = new HashMap<String, String>();
		// Region fields and coordinates come from the location that AddLocationActivity returned;
		// the community name is the one typed in the dialog.
		map.put("province", details.getProince());
		map.put("city", details.getCity());
		map.put("area", details.getArea());
		map.put("street", details.getStreet());
		map.put("communityName", details.getCommunity());
		map.put("lng", details.getLng() + "");
		map.put("lat", details.getLat() + "");
		RequestParams params = new RequestParams(map);
		client.addHeader("Cookie", Utils.loadCookie(this));
		client.post(Connection.ADDCOMMUNITY, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.e("", response.toString());
						try {
							String ok = response.getString("message");
							// "0" means the community was stored: its server id and name replace
							// the application's current community, together with this location's
							// coordinates and region, and updateAddress then saves the name as the
							// user's address. "1" means not logged in.
							if ("0".equals(ok)) {

								String communityid = response.getJSONObject(
										"datasource").getString("communityid");
								String communityname = response.getJSONObject(
										"datasource").getString("communityname");
								dialog.dismiss();
								BrametraApplication.getmInstances().setCommunityid(
										communityid);
								BrametraApplication.getmInstances().setCommunityName(communityname);
								BrametraApplication.getmInstances().setLat(details.getLat()+"");
								BrametraApplication.getmInstances().setLng(details.getLng()+"");
								BrametraApplication.getmInstances().setProvince(details.getProince());
								BrametraApplication.getmInstances().setCity(details.getCity());
								BrametraApplication.getmInstances().setArea(details.getArea());
								BrametraApplication.getmInstances().setStreet(details.getStreet());
								updateAddress();
								
								
							} else if ("1".equals(ok)) {
								Toast.makeText(AdressActivity.this,
										"现在还未登录，请登录！", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e2) {
							e2.printStackTrace();
						}

						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Toast.makeText(AdressActivity.this, "连接网络失败，请重新尝试！",
								Toast.LENGTH_SHORT).show();
						// On failure the dialog is closed, so the user has to start again from the
						// add button.
						dialog.dismiss();
					}

				});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back just finishes; onDestroy then stops the location updates.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving before a fix with a province arrives would leave location updates running.
		mLocationClient.stopLocation();
	}

	// 有关定位的配置
	/**
	 * 配置相关，进行初始化定位
	 */
	private void getLocation() {
		// 进行定位
		mLocationClient = new AMapLocationClient(getApplicationContext());
		// 设置定位参数
		mLocationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		mLocationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 获取地址
		mLocationOption.setNeedAddress(true);
		// 获取一次或多次定位
		mLocationOption.setOnceLocation(false);
		// 设置是否强制刷新WIFI
		mLocationOption.setWifiActiveScan(true);
		// 设置是否允许模拟位置
		mLocationOption.setMockEnable(false);
		// 设置定位间隔,单位毫秒
		mLocationOption.setInterval(2000);
		// 给定位客户端对象设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		// 设置定位监听
		mLocationClient.setLocationListener(new AMapLocationListener() {

			@Override
			public void onLocationChanged(AMapLocation location) {
				// Each update, arriving at the 2000 ms interval, overwrites the addressDetails
				// fields with the latest fix.
				Log.e("", "aa" + location.getAddress());
				addressDetails.setProince(location.getProvince());
				addressDetails.setCity(location.getCity());
				addressDetails.setArea(location.getDistrict());
				addressDetails.setStreet(location.getStreet());
				addressDetails.setLat(location.getLatitude());
				addressDetails.setLng(location.getLongitude());

				// A fix whose province is empty keeps the updates running; the first fix with a
				// province stops them, ends the shimmer and requests page 1 of nearby communities.
				if (!"".equals(addressDetails.getProince())) {
					shimmerTextView.setText(addressDetails.toString());
					Log.e("", addressDetails.toString());
					mLocationClient.stopLocation();
					shimmer.cancel();
					returncomminity(addressDetails, 1);// 获取到了附近的地址
				}

			}

		});

		 // Results arrive in the listener above. Updates keep running until a fix with a province
		 // is received or the screen is destroyed.
		 mLocationClient.startLocation();
	}

	/**
	 * 更新数据库地址
	 */
	private void updateAddress() {

		// Without a username it shows the notice and closes the screen without sending any
		// request.
		if (BrametraApplication.getmInstances().getUsername().equals("")) {
			ToastTools.NoLogin(this);
			this.finish();
		} else {
			//控件显示
			dia.show();
			HashMap<String, String> map = new HashMap<String, String>();
			// Sends the community name the application currently holds as the address; both the
			// list pick and add_community set that name before calling here.
			map.put("username", BrametraApplication.getmInstances().getUsername());
			map.put("address", BrametraApplication.getmInstances()
					.getCommunityName());
			
			RequestParams params = new RequestParams(map);
			client.addHeader("Cookie", Utils.loadCookie(this));
			client.post(Connection.UPDATEADDRESS, params,
					new JsonHttpResponseHandler() {
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							dia.cancel();
							try {
								String message = response.getString("message");
								// Only message "0" closes the screen; any other message just hides
								// the progress dialog and leaves the screen open.
								if ("0".equals(message)) {
									finish();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
							super.onSuccess(statusCode, headers, response);
						}

						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							dia.cancel();
							Toast.makeText(AdressActivity.this, "服务器连接失败！",
									Toast.LENGTH_SHORT).show();
							super.onFailure(statusCode, headers,
									responseString, throwable);
						};

						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							dia.cancel();
							Toast.makeText(AdressActivity.this, "服务器连接失败！",
									Toast.LENGTH_SHORT).show();
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						};
					});
		}
	}

}
