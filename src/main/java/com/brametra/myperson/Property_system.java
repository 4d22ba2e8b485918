/*
 * Settings screen that routes each tapped row to another screen or action through one click
 * handler keyed on view id. It adds itself to the shared application object when created and
 * removes itself when destroyed. Feedback and password change open only when the application holds
 * a non-empty username; otherwise a not-logged-in notice is shown. The version row posts a check
 * request while a progress dialog is up. The logout row opens a bottom confirmation popup whose
 * yes button starts the login screen and then calls the application's exit.
 */
package com.brametra.myperson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brametra.app.BrametraApplication;
import com.brametra.app.R;
import com.brametra.app.activity.LoginActivity;
import com.brametra.diyview.ProgressDia;
import com.brametra.tools.Connection;
import com.brametra.tools.ToastTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

//物业的设置界面
public class Property_system extends Activity implements OnClickListener{
	//设置：标题头
	private TextView radio_text;
	//返回
	private RadioButton radioButton;
	/**
	 * layout is the feedback row, person_inout_come the password-change row and quiteLogin the
	 * logout row, as wired in onCreate and onClick.
	 */
	private LinearLayout layout,person_inout_come,quiteLogin;
	//版本更新和 e帮助
	private LinearLayout versionUpdate,ebangzhu;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xitongshezhi);
		// Paired with RemoveActivity in onDestroy, so every instance added to the application's
		// list is taken out again when the screen goes away.
		BrametraApplication.getmInstances().AddActivity(this);
		//标题
		radio_text=(TextView) findViewById(R.id.radio_text);
		//意见和建议
		layout=(LinearLayout) findViewById(R.id.yijinan);
		//e帮助
		ebangzhu=(LinearLayout) findViewById(R.id.ebangzhu);
		//改变抬头的标题
		radio_text.setText("设置");
		//返回首页
		radioButton=(RadioButton) findViewById(R.id.head_back);
		//密码修改
		person_inout_come=(LinearLayout) findViewById(R.id.person_inout_come);
		//退出登录
		quiteLogin=(LinearLayout) findViewById(R.id.enden);
		//版本更新
		versionUpdate=(LinearLayout) findViewById(R.id.versionUpdate);
		// An empty id is taken as not logged in, so the logout row is hidden. GONE also frees its
		// space, and the listener set below cannot fire while the row is hidden.
		if("".equals(BrametraApplication.getmInstances().getId())){
			quiteLogin.setVisibility(View.GONE);
		}
		//点击反馈意见
		layout.setOnClickListener(this);
		
		//点击e帮助
		ebangzhu.setOnClickListener(this);
		
		//点击密码修改
		person_inout_come.setOnClickListener(this);
		
		//返回首页
		radioButton.setOnClickListener(this);
		
		//退出用户登录
		quiteLogin.setOnClickListener(this);
		
			//版本更新
		versionUpdate.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		// Every row shares this one listener; the switch picks the action by the clicked view's
		// id, and any id not listed falls to default and does nothing.
		switch (v.getId()) {
		//返回首页
		case R.id.head_back:
			finish();
			break;
		//意见反馈
		case R.id.yijinan:
			// Login is judged here by the username, while onCreate uses the id to decide whether
			// the logout row shows.
			if("".equals(BrametraApplication.getmInstances().getUsername())){
				ToastTools.NoLogin(this);
			}else{
				Intent intent=new Intent(this,Property_Complain.class);
				startActivity(intent);
			}	
			break;
		// The help screen opens without any login check.
		case R.id.ebangzhu:
			Intent intent1=new Intent(this,Property_Ehelp.class);
			startActivity(intent1);
			break;
		case R.id.person_inout_come:
			//密码修改
			if("".equals(BrametraApplication.getmInstances().getUsername())){
				ToastTools.NoLogin(this);
			}else
			{
				Intent intent2=new Intent(this,Property_Changeword.class);
				startActivity(intent2);
			}
			
			break;
		case R.id.versionUpdate:
			//版本更新
			checkVersion();
			break;
		case R.id.enden:
			//退出登陆
			new photoPopWindow(this, quiteLogin);
			break;
		default:
			break;
		}
	}
	
	//版本更新
	private void checkVersion(){
		// The dialog is cancelled in the success handler and in both failure handlers, so any
		// answer to the request closes it.
		final ProgressDia dia = new ProgressDia(this);
		dia.show();
		AsyncHttpClient client = new AsyncHttpClient();
		// The request carries the single form field version=1.
		RequestParams params = new RequestParams("version","1");
		client.post(Connection.CHECKVERSION, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// Cancelling before parsing means the dialog closes even when a key is missing and
				// getString throws.
				dia.cancel();
				try {
					String message=response.getString("message");
					String datasource = response.getString("datasource");
					// Only message "0" shows the server's datasource text as a toast; any other
					// value shows nothing, and a missing key is only printed.
					if("0".equals(message)){
						Toast.makeText(Property_system.this, datasource, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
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
	@Override
	protected void onDestroy() {
		// Removes the entry added in onCreate before the base class tears the activity down.
		BrametraApplication.getmInstances().RemoveActivity(this);
		super.onDestroy();
	}

	/**
	 * Yes/no confirmation built from a shared three-button layout: the first button and the
	 * divider line are hidden, and the second and third buttons become yes and no.
	 */
	public class photoPopWindow extends PopupWindow {

		public photoPopWindow(Context context, View parent) {

			View view = View.inflate(context, R.layout.quitloginpopwindow, null);

			Button camera = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);

			TextView title = (TextView) view.findViewById(R.id.title);
			TextView lines = (TextView) view.findViewById(R.id.lines);

			lines.setVisibility(View.GONE);
			camera.setVisibility(View.GONE);

			title.setText("是否确认退出？");
			photo.setText("是");
			cancel.setText("否");

			this.setWidth(LayoutParams.MATCH_PARENT);
			this.setHeight(LayoutParams.WRAP_CONTENT);
			this.setAnimationStyle(R.style.anim_popup_dir);
			this.setFocusable(true);
			this.setContentView(view);
			// Shown at the bottom of the window that holds parent as soon as it is built; being
			// focusable lets it take touches and the back key.
			this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

			photo.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Yes starts the login screen first, then closes the popup and calls the
					// application's exit.
					Intent intent = new Intent(Property_system.this, LoginActivity.class);
					startActivity(intent);
					photoPopWindow.this.dismiss();
					BrametraApplication.getmInstances().exit();
				}
			});
			

			cancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					photoPopWindow.this.dismiss();

				}
			});

		}
	}

}
