/*
 * Lets a user reset a password by phone in three steps. SMSSDK sends a verification code to the
 * entered number. SMSSDK then checks the code the user types, and on success the ViewFlipper moves
 * to the password page. The new password is MD5-hashed and posted to the server. SMSSDK results
 * and the once-per-second timer ticks both reach the Handler hd as message codes, so all UI
 * changes run in handleMessage. The number field is shared by every step, so the phone posted with
 * the new password is the one last read when sending or checking the code.
 */
package com.brametra.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.brametra.app.R;
import com.brametra.diyview.ProgressDia;
import com.brametra.tools.Connection;
import com.brametra.tools.MD5;
import com.brametra.tools.RegularExpression;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 联网版忘记密码
 */
public class ForgetActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Switched to its next child only when SMSSDK reports the code as verified (message 1).
	 */
	private ViewFlipper viewFlipper;
	private Button sendCode,next,compelete;
	private EditText r_code,r_phone,r_password,r_password_confirm,R_nick;
	
	private RadioButton back;
	private Timer timer;
	// 输入的电话号码
	private String number = "";
	// 初始化验证按钮的显示时间
	private int currentTime = 60;
	/**
	 * Registered with SMSSDK in initview; the same instance must be unregistered in onDestroy to
	 * stop callbacks to a finished activity.
	 */
	private EventHandler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message_regist);
		initview();
	}
	
	private void initview(){
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        
        // Turns each SMSSDK result into a Message for hd: verified code gives 1, code sent gives
        // 0, and any failure gives 2 carrying the failure data.
        handler=new EventHandler(){
			@Override
			public void afterEvent(int event, int result, Object data) {
				// On a failed result the data object is treated as a Throwable, and case 2 later
				// parses its message.
				if(result==SMSSDK.RESULT_COMPLETE){
					// 回调完成
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
						// 提交验证码成功
						hd.sendEmptyMessage(1);
					}else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE){
						// 获取验证码成功
						hd.sendEmptyMessage(0);
					}
				}else{
					((Throwable) data).printStackTrace();
					// The Throwable travels in obj so case 2 can read the error detail on the
					// handler's thread.
					Message msg = Message.obtain();
					msg.obj = data;
					msg.what = 2;
					hd.sendMessage(msg);
				}
			}
		};
		//注册回调监听接口
		SMSSDK.registerEventHandler(handler);
		
		viewFlipper=(ViewFlipper) findViewById(R.id.regist_viewflipper);
		sendCode=(Button) findViewById(R.id.regist_resend);
		next=(Button) findViewById(R.id.regist1_next);
		compelete=(Button) findViewById(R.id.regist2_compelete);
		r_phone=(EditText) findViewById(R.id.regist1_phone);
		r_code=(EditText) findViewById(R.id.regist1_code);
		r_password=(EditText) findViewById(R.id.regist2_pwd);
		r_password_confirm=(EditText) findViewById(R.id.regist2_confirm);
		R_nick=(EditText) findViewById(R.id.regist2_nick);
		back = (RadioButton) findViewById(R.id.head_back);
		
		sendCode.setOnClickListener(this);
		next.setOnClickListener(this);
		compelete.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		// 电话号码重新获取验证码
		case R.id.regist_resend:
			// 获取电话号码
			number = r_phone.getText().toString();
			// 匹配电话号码
			if (RegularExpression.isPhoneNumberValid(number)) {
				// "86" is passed as the zone with the number. The countdown starts right away and
				// keeps the button unclickable until it ends.
				SMSSDK.getVerificationCode("86", number);
				calculateTimer();
			} else {
				Toast.makeText(getApplicationContext(), "您输入的手机号不正确，请重新输入！", Toast.LENGTH_SHORT).show();
			}
			break;
		// 下一步
		case R.id.regist1_next:
			String code=r_code.getText().toString();
			number=r_phone.getText().toString();
			// Only emptiness is checked here, not the phone format. Whether the code is right is
			// decided by SMSSDK, whose success arrives later as message 1.
			if (!"".equals(number)&&!"".equals(code)) {
				SMSSDK.submitVerificationCode("86", number, code);
			}else{
				Toast.makeText(getApplicationContext(), "手机号和验证码不能为空！", Toast.LENGTH_SHORT).show();
			}
			break;
			
		// 完成密码重置
		case R.id.regist2_compelete:
			// Both fields must be non-empty and identical. Nothing is trimmed, so spaces count as
			// content.
			if (!"".equals(r_password.getText().toString())&&!"".equals(r_password_confirm.getText().toString())) {
				if (r_password.getText().toString().equals(r_password_confirm.getText().toString())) {
					submitData();
				} else {
					Toast.makeText(getApplicationContext(), "两次输入的密码不相同，请重新输入！", Toast.LENGTH_SHORT)
							.show();
				}
			}else{
				Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
			
		default:
			break;
		}
	}
	
	// 提交新密码
	private void submitData() {
		// The dialog is cancelled in each of the three response callbacks, so it closes on success
		// and on both kinds of failure.
		final ProgressDia dia = new ProgressDia(ForgetActivity.this);
		dia.show();
		AsyncHttpClient client = new AsyncHttpClient();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("phone", number);
		// Only the MD5 hash is sent, as "newpass", together with the phone from the code step.
		String password = MD5.achieveMD5(r_password.getText().toString());
		map.put("newpass", password);
		RequestParams params = new RequestParams(map);
		client.post(Connection.FORGETPASS, params, new JsonHttpResponseHandler(){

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

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				dia.cancel();
				Log.e("", response.toString());
				try {
					String message = response.getString("message");
					// A "message" of "0" means the reset was accepted and closes the screen. Any
					// other value shows the not-registered toast. A missing key throws
					// JSONException, which is printed and leaves the screen open.
					if ("0".equals(message)) {
						finish();
					} else {
						Toast.makeText(ForgetActivity.this, "您还未注册！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}
			
		});
	}

	// 启动一个定时器
	private void calculateTimer() {
		// Clicks stay disabled until case 3 counts down to zero and turns them back on.
		sendCode.setClickable(false);
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				hd.sendEmptyMessage(3);
			}
		};
		// The first tick fires after one second, then one fires every second until case 3 cancels
		// the timer.
		timer.schedule(task, 1000, 1000);
	}
	
	/**
	 * Created in a field initializer while the activity is built on the main thread, so
	 * handleMessage runs there. It handles codes 0 to 3.
	 */
	Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Log.e("", "Yifasong");
				break;

			// 表示验证已通过
			case 1:
				// Moves from the phone-and-code page to the password page.
				viewFlipper.showNext();
				// 验证码可能是先前获取的，本页没有启动过定时器
				if (timer != null) {
					timer.cancel();
				}
				break;
			case 2:
				try {
					Throwable throwable = (Throwable) msg.obj;
					throwable.printStackTrace();
					// The failure message is read as JSON. A toast appears only when status is
					// positive and detail is non-empty. Any parse or cast error is swallowed and
					// nothing is shown.
					JSONObject object = new JSONObject(throwable.getMessage());
					String des = object.optString("detail");// 错误描述
					int status = object.optInt("status");// 错误代码
					if (status > 0 && !TextUtils.isEmpty(des)) {
						Toast.makeText(ForgetActivity.this, des, Toast.LENGTH_SHORT).show();

					}
				} catch (Exception e) {
				}
				break;
			case 3:
				// Starting from 60, the first tick shows "59 秒". The 60th shows "0 秒", which is
				// replaced at once by the resend text, and the count goes back to 60.
				currentTime--;
				sendCode.setText(currentTime + " 秒");
				Log.e("", "a" + currentTime);
				if (currentTime == 0) {
					timer.cancel();
					sendCode.setText("重发验证");
					sendCode.setClickable(true);
					currentTime = 60;
				}
				break;

			default:
				break;
			}
		}

	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SMSSDK.unregisterEventHandler(handler);
		// Cancelling the timer stops ticks from posting to hd after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

}
