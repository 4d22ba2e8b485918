/*
 * Logs a user in by posting the username and the MD5-hashed password through a client with a
 * persistent cookie store. On any successful HTTP reply it first calls the application's exit and
 * saves the cookies. When "message" is "0" it copies the returned profile into the application
 * singleton, updates the local UserInfos record and the RongIM user cache, then opens
 * MainActivity. Other codes show account or password toasts, and network failures show a retry
 * toast. Downloadimg fetches the portrait in the background and broadcasts FileUtils.REFRESH when
 * done.
 */
package com.brametra.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brametra.address.Utils;
import com.brametra.app.BrametraApplication;
import com.brametra.app.LoadUserContext;
import com.brametra.app.MainActivity;
import com.brametra.app.R;
import com.brametra.diyview.ProgressDia;
import com.brametra.myclass.UserInfo;
import com.brametra.tools.Connection;
import com.brametra.tools.FileUtils;
import com.brametra.tools.MD5;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import io.rong.app.database.UserInfos;
import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener{
	
	private EditText username,password;
	private Button login;
	private TextView regist,forget;
	/**
	 * Created once in onCreate, shown just before login_sub, and cancelled in every response
	 * callback.
	 */
	private ProgressDia dia;
	private RadioButton back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		dia = new ProgressDia(this);
		initview();
	}
	
	private void initview(){
		username = (EditText) findViewById(R.id.login_username);
		password = (EditText) findViewById(R.id.login_password);
		login = (Button) findViewById(R.id.login_btn);
		back = (RadioButton) findViewById(R.id.head_back);
		forget = (TextView) findViewById(R.id.login_forget);
		regist = (TextView) findViewById(R.id.login_regist);
		
		back.setOnClickListener(this);
		login.setOnClickListener(this);
		forget.setOnClickListener(this);
		regist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			// 返回
			finish();
			break;
		case R.id.login_btn:
			// 登录请求
			if ("".equals(username.getText().toString().trim())
					|| "".equals(password.getText().toString().trim())) {
				Toast.makeText(LoginActivity.this, "用户名和密码不能为空！", Toast.LENGTH_SHORT).show();
			}else{
				dia.show();
				login_sub();
			}
			break;
		case R.id.login_forget:
			// 忘记密码
			Intent i0 = new Intent(LoginActivity.this, ForgetActivity.class);
			this.startActivity(i0);
			break;
		case R.id.login_regist:
			// 登录按钮跳转注册页面
			Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(i);
			break;

		default:
			break;
		}
	}
	
	private void login_sub(){
		AsyncHttpClient client = new AsyncHttpClient();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", username.getText().toString());
		String md5Password = MD5.achieveMD5(password.getText().toString());
		// The server receives the hash under the key "passward", alongside "username".
		map.put("passward", md5Password);
		RequestParams params = new RequestParams(map);
		// Cookies set by the login response are persisted by this store, which is why getcookie
		// can read them back through a fresh store instance.
		PersistentCookieStore mycCookieStore = new PersistentCookieStore(this);			
		client.setCookieStore(mycCookieStore);
		client.post(Connection.LOGIN, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				//保存用户登录信息
				BrametraApplication.getmInstances().exit();
				getcookie();
				try {
					Log.e("", response.toString());
					String isOk = response.getString("message");
					if (isOk.equals("0")) {
						// The "datasource" object is mapped by Gson straight onto UserInfo.
						JSONObject js = new JSONObject(response.toString()).getJSONObject("datasource");
						Gson gson = new Gson();
						UserInfo userInfo = gson.fromJson(js.toString(), UserInfo.class);
						Log.e("", userInfo.toString());
						//临时存储单要的用户信息
						BrametraApplication.getmInstances().setId(userInfo.getId());
						BrametraApplication.getmInstances().setRongtoken(userInfo.getRongtoken());
						BrametraApplication.getmInstances().setUsername(userInfo.getUsername());
						BrametraApplication.getmInstances().setNick(userInfo.getNick());
						BrametraApplication.getmInstances().setSex(userInfo.getSex());
						BrametraApplication.getmInstances().setSkills(userInfo.getSkills());
						BrametraApplication.getmInstances().setProduce(userInfo.getProduce());
						
						
						//判断改用户是否存过图像数据
						UserInfos userInsa = LoadUserContext.getInstance().getUserInfosById(BrametraApplication.getmInstances().getUsername());
						if(userInsa==null){
							//将用户名和昵称设置新的
							if("null".equalsIgnoreCase(userInfo.getPortrait()) || userInfo.getPortrait()==null){
								//创建空图片的用户数据库信息
								LoadUserContext.getInstance().insertOrReplaceUserInfos(new UserInfos(null,BrametraApplication.getmInstances().getUsername(),BrametraApplication.getmInstances().getNick(),null,null));
							}else{
								//创建带图片的用户数据信息
								LoadUserContext.getInstance().insertOrReplaceUserInfos(new UserInfos(null,BrametraApplication.getmInstances().getUsername(),BrametraApplication.getmInstances().getNick(),userInfo.getPortrait(),null));
							}
						}
						// Re-read after the possible insert, so userIns is the stored row. Its
						// portrait is updated below and written back at the end.
						UserInfos userIns = LoadUserContext.getInstance().getUserInfosById(BrametraApplication.getmInstances().getUsername());
						if("null".equalsIgnoreCase(userInfo.getPortrait()) || userInfo.getPortrait()==null){
							//图像设为空
							RongIM.getInstance().refreshUserInfoCache(new io.rong.imlib.model.UserInfo(BrametraApplication.getmInstances().getUsername(),BrametraApplication.getmInstances().getNick(),null));
						}else{
							// The download runs in the background while the RongIM cache gets the
							// remote portrait URI right away, without waiting for the file.
							Downloadimg load = new Downloadimg();
							load.execute(userInfo.getPortrait());
							userIns.setPortrait(userInfo.getPortrait());
							RongIM.getInstance().refreshUserInfoCache(new io.rong.imlib.model.UserInfo(BrametraApplication.getmInstances().getUsername(),BrametraApplication.getmInstances().getNick(),Uri.parse(userInfo.getPortrait())));
						}
						LoadUserContext.getInstance().insertOrReplaceUserInfos(userIns);
						
						// The login screen is finished after starting MainActivity, so Back does
						// not return to it.
						Intent i = new Intent(LoginActivity.this, MainActivity.class);
						startActivity(i);
						finish();
					}else if(isOk.equals("1")){
						Toast.makeText(LoginActivity.this, "账号不存在！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(LoginActivity.this, "密码不正确！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after every branch, including a JSON error, so the dialog always closes
				// on success replies.
				dia.cancel();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				dia.cancel();
				Toast.makeText(LoginActivity.this, "连接服务器失败，请重试！", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				dia.cancel();
				Toast.makeText(LoginActivity.this, "连接服务器失败，请重试！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Joins each cookie with a non-empty name and value as "name=value;". For example, cookies a=1
	 * and b=2 become "a=1;b=2;". The result is handed to Utils.saveCookie.
	 */
	private void getcookie(){
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		List<Cookie> cookies = myCookieStore.getCookies();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			String cookieName = cookie.getName();
			String cookieValue = cookie.getValue();
			if (!TextUtils.isEmpty(cookieName)
					&& !TextUtils.isEmpty(cookieValue)) {
				sb.append(cookieName + "=");
				sb.append(cookieValue + ";");
			}
		}
		// 保存cookie信息
		Utils.saveCookie(this, sb);
	}
	/**
	 * Returns true whether or not the bitmap was fetched, so onPostExecute broadcasts in both
	 * cases.
	 */
	class Downloadimg extends AsyncTask<String, Integer, Boolean>{
		private Bitmap bitmap;
		protected Boolean doInBackground(String... params) {
			bitmap = FileUtils.getNetWorkBitmap(params[0]);
			if(bitmap!=null){
				// The icon is saved only when getNetWorkBitmap returned a bitmap.
				FileUtils.saveIcon(bitmap);
			}
			return true;
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Tells any registered receiver to reload the saved icon once the background work is
			// over.
			LoginActivity.this.sendBroadcast(new Intent(FileUtils.REFRESH));
		}
		
	}
}
