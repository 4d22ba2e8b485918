/*
 * Runs a two-page phone registration: the first page requests an SMS verification code and checks
 * it through SMSSDK, and the second collects nickname and password and posts them to the
 * registration endpoint. SMSSDK callbacks, the resend countdown Timer and the background HTTP
 * thread all report by sending integer-coded messages to the hd Handler, which does every UI
 * update: 0 code sent (only logged), 1 code accepted, 2 SDK error, 3 countdown tick, 4 server
 * reply, 5 request failure. The number field is written when a code is requested or submitted and
 * read later by submitData, so the phone posted is the one last entered on page one.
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
import com.brametra.tools.HttpUtil;
import com.brametra.tools.MD5;
import com.brametra.tools.RegularExpression;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {

	private ViewFlipper viewFlipper;

	private Button next;

	private Button compelete;

	private EditText r_phone;

	private EditText r_code;

	private EditText r_password;
	private EditText r_password_confirm;

	private Button sendCode;

	private RadioButton back;
	private EventHandler handler;
	private Timer timer;

	private EditText R_nick;

	private String number = "";

	private ProgressDia dia;

	/**
	 * Seconds left in the resend countdown; it drops by one per tick and returns to 60 when it
	 * reaches zero.
	 */
	private int currentTime = 60;// 验证码倒计时时间
	Handler hd = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				Log.e("", "Yifasong");
				break;
			case 1:// 验证码验证完成

				// Advances the ViewFlipper to its next child, where the compelete button submits
				// the profile.
				viewFlipper.showNext();
				// 验证码可能是先前获取的，本页没有启动过定时器
				if (timer != null) {
					timer.cancel();
				}
				break;
			case 2:// 回调异常
				try {
					Throwable throwable = (Throwable) msg.obj;
					throwable.printStackTrace();
					// The SDK error's message is parsed as JSON; a toast appears only when status
					// is positive and detail is non-empty, and any parse failure is swallowed so
					// the handler keeps running.
					JSONObject object = new JSONObject(throwable.getMessage());
					String des = object.optString("detail");// 错误描述
					int status = object.optInt("status");// 错误代码
					if (status > 0 && !TextUtils.isEmpty(des)) {
						Toast.makeText(RegisterActivity.this, des,
								Toast.LENGTH_SHORT).show();

					}
				} catch (Exception e) {
				}

				break;

			case 3:
				// For example, the first tick after a request turns 60 into "59 秒" on the button;
				// at zero the timer stops, the button is clickable again with a resend label, and
				// the counter is ready for the next request.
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

			case 4:
				String response = (String) msg.obj;
				// Closes the dialog opened by submitData; a "message" of "0" ends the activity,
				// any other value shows a failure toast, and a reply without that key is only
				// logged.
				dia.cancel();

				Log.e("", "response+" + response);
				try {
					JSONObject json = new JSONObject(response);
					String message = json.getString("message");
					if (message.equals("0")) {
						finish();
					} else {
						Toast.makeText(RegisterActivity.this,
								"访问网络失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 5:// 请求失败，没有回答
				// Sent when the POST returned null or the URL could not be built.
				dia.cancel();
				Toast.makeText(RegisterActivity.this,
						"访问网络失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message_regist);
		dia = new ProgressDia(this);
		initview();
	}

	private void initview() {
		// The SDK is initialised and the listener registered before any click listener is
		// attached, so no send or submit can happen before callbacks are wired.
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY",
				"YOUR_SMSSDK_APP_SECRET");
		handler = new EventHandler() {
			// Only forwards to hd: a completed submit sends 1, a completed request sends 0, and
			// any other result sends 2 carrying data, which is cast to Throwable.
			public void afterEvent(int event, int result, Object data) {
				if (result == SMSSDK.RESULT_COMPLETE) {
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						hd.sendEmptyMessage(1);
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						hd.sendEmptyMessage(0);
					}
				} else {
					((Throwable) data).printStackTrace();
					Message msg = Message.obtain();
					msg.obj = data;
					msg.what = 2;
					hd.sendMessage(msg);

				}
			}

		};
		// 注册监听器
		SMSSDK.registerEventHandler(handler);

		viewFlipper = (ViewFlipper) findViewById(R.id.regist_viewflipper);

		sendCode = (Button) findViewById(R.id.regist_resend);

		next = (Button) findViewById(R.id.regist1_next);
		compelete = (Button) findViewById(R.id.regist2_compelete);
		r_phone = (EditText) findViewById(R.id.regist1_phone);
		r_code = (EditText) findViewById(R.id.regist1_code);

		r_password = (EditText) findViewById(R.id.regist2_pwd);
		r_password_confirm = (EditText) findViewById(R.id.regist2_confirm);
		R_nick = (EditText) findViewById(R.id.regist2_nick);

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
		case R.id.regist_resend:
			number = r_phone.getText().toString();
			// A valid number requests a code and starts the countdown that disables this button;
			// an invalid one only shows a toast and leaves the button clickable.
			if (RegularExpression.isPhoneNumberValid(number)) {
				SMSSDK.getVerificationCode("86", number);
				calculateTimer();
			} else {
				Toast.makeText(getApplicationContext(),
						"您输入的手机号不正确，请重新输入！", Toast.LENGTH_SHORT).show();
			}

			break;

		// 注册填写验证码的下一步
		case R.id.regist1_next:

			String code = r_code.getText().toString();
			number = r_phone.getText().toString();
			// Only emptiness is checked here; the SDK decides whether the code matches and answers
			// through message 1 or 2.
			if ("".equals(number) || "".equals(code)) {
				Toast.makeText(getApplicationContext(), "手机号和验证码不能为空！",
						Toast.LENGTH_SHORT).show();
			} else {
				SMSSDK.submitVerificationCode("86", number, code);
			}

			break;
		// 注册填写资料

		case R.id.regist2_compelete:
			// Both password fields must be non-empty and equal before anything is sent; the
			// nickname is not checked.
			if ("".equals(r_password.getText().toString())
					|| "".equals(r_password_confirm.getText().toString())) {
				Toast.makeText(getApplicationContext(), "密码不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				if (r_password.getText().toString()
						.equals(r_password_confirm.getText().toString())) {
					submitData();
				} else {
					Toast.makeText(getApplicationContext(),
							"两次输入的密码不相同，请重新输入！", Toast.LENGTH_SHORT).show();
				}
			}

			break;

		default:
			break;
		}

	}

	private void submitData() {
		dia.show();
		// The request runs on a new thread; its outcome returns to hd as message 4 with the body,
		// or 5 on null or a bad URL.
		new Thread(new Runnable() {

			@Override
			public void run() {
				URL url;
				try {
					url = new URL(Connection.REGIST);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("phone", number);
					Log.e("", "电话" + number);
					// Only the MD5 digest of the password is posted, never the typed text.
					String password = MD5.achieveMD5(r_password.getText()
							.toString());

					map.put("password", password);
					map.put("nick", R_nick.getText().toString());
					String response = HttpUtil.submitPostData(map, "utf-8", url);
					Log.e("", "response" + response);
					if (response != null) {
						Message msg = Message.obtain();
						msg.what = 4;
						msg.obj = response;

						hd.sendMessage(msg);
					} else {
						hd.sendEmptyMessage(5);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					hd.sendEmptyMessage(5);
				}
			}
		}).start();

	}

	private void calculateTimer() {
		// The button stays disabled until the countdown reaches zero in message 3.
		sendCode.setClickable(false);
		timer = new Timer();

		final TimerTask task = new TimerTask() {
			@Override
			public void run() {
				hd.sendEmptyMessage(3);
			}
		};
		// First tick after one second, then one per second, each posting message 3.
		timer.schedule(task, 1000, 1000); // 1s后启动任务，每1s执行
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops SDK callbacks reaching this activity, and cancelling the timer stops
		// further ticks.
		SMSSDK.unregisterEventHandler(handler);
		if (timer != null) {
			timer.cancel();
		}
	}

}
