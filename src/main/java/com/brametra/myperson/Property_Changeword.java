/*
 * Lets the signed-in user change their password. The layout holds two EditTexts, jiji for the old
 * password and yijiantousu for the new one, and each has its own eye toggle whose state lives in
 * shifou or shifouop as a drawable id. Tapping change checks that both fields are non-empty, shows
 * the progress dialog and calls updatePass. updatePass posts the user name and both passwords,
 * each run through MD5.achieveMD5, to Connection.UPDATEPASS. When the server returns a key of "0",
 * the screen closes, the application's exit() is called and LoginActivity is started. onCreate
 * must call initView before setListen, because the listeners are attached to the views that
 * initView finds.
 */
package com.brametra.myperson;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brametra.app.BrametraApplication;
import com.brametra.app.R;
import com.brametra.app.activity.LoginActivity;
import com.brametra.app.activity.ForgetActivity;
import com.brametra.tools.Connection;
import com.brametra.tools.MD5;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 改密码界面
 * */
public class Property_Changeword extends Activity implements View.OnClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changeword);
		initView();
		setListen();
		// The change view uses the activity's own onClick, which dispatches on R.id.change.
		change.setOnClickListener(this);
	}

    private LinearLayout yijinan;
    private ImageView jijiq;
    private EditText jiji;
    private LinearLayout zhengyan;
    private LinearLayout zhengkai;
    private ImageView eye;
    private EditText yijiantousu;
    private LinearLayout yijinan_op;
    private TextView forget;
    //是否显示密码按钮
    private int kai=R.drawable.yan;
    private int guan= R.drawable.yanl;
    /**
     * Holds whichever of kai or guan the old-password eye now shows. The toggle compares against
     * both values, so any other value would make taps do nothing.
     */
    private int shifou=kai;
    // 新密码的显示状态，与旧密码的各自独立
    private int shifouop=kai;
    private TextView change;
    ProgressDialog dialog;

    private void setListen() {
        forget.setOnClickListener(new View.OnClickListener() {
            /**
             * 忘记密码的监听
             */
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Property_Changeword.this,ForgetActivity.class);
                startActivity(intent);
            }
        });

        yijinan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At kai, the next tap shows the text in plain form and moves to guan; at guan, it
                // masks the text again and returns to kai. Focus is requested so the cursor stays
                // in the field after the transformation changes.
                if(shifou==kai){
                    shifou=guan;
                    jiji.setFocusable(true);
                    jiji.requestFocus();
                    jiji.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    if(shifou==guan){
                        shifou=kai;
                        jiji.setFocusable(true);
                        jiji.requestFocus();
                        jiji.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                }
                // The icon is set after the branch, so it always matches the current value of
                // shifou.
                eye.setImageResource(shifou);

            }
        });
        // This is the same toggle for the new-password field, using shifouop and the icon jijiq,
        // and it is independent of the old-password state.
        yijinan_op.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shifouop==kai){
                    shifouop=guan;
                    yijiantousu.setFocusable(true);
                    yijiantousu.requestFocus();
                    yijiantousu.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    if(shifouop==guan){
                        shifouop=kai;
                        yijiantousu.setFocusable(true);
                        yijiantousu.requestFocus();
                        yijiantousu.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                }
                jijiq.setImageResource(shifouop);
            }

        });
        // 初始化
        head_back = (RadioButton) findViewById(R.id.head_back);
        // The header back button only closes this screen, without sending anything.
        head_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        yijinan = (LinearLayout) findViewById(R.id.yijinan);
        yijinan_op = (LinearLayout) findViewById(R.id.yijinan_op);
        // The ImageView jijiq is bound to R.id.jiji, while the EditText jiji is bound to
        // R.id.jijiii; keep these ids apart when editing the layout.
        jijiq = (ImageView) findViewById(R.id.jiji);
        eye = (ImageView) findViewById(R.id.eye);
        jiji = (EditText) findViewById(R.id.jijiii);
        yijiantousu = (EditText) findViewById(R.id.yijiantousu);
        zhengyan = (LinearLayout) findViewById(R.id.zhengyan);
        zhengkai = (LinearLayout) findViewById(R.id.zhengkai);
        forget = (TextView) findViewById(R.id.forget);
        change = (TextView) findViewById(R.id.change);
        // The dialog is created once here and reused for every save.
        // setCanceledOnTouchOutside(false) keeps it up until a response callback cancels it.
        dialog=new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setMessage("正在保存");
        dialog.setCanceledOnTouchOutside(false);
    }
    private RadioButton head_back;

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.change:
			// The blank checks use trimmed text, but updatePass hashes the untrimmed text, so an
			// entry of " ab " passes and is hashed with its spaces.
			if((!jiji.getText().toString().trim().equals(""))&&(!yijiantousu.getText().toString().trim().equals(""))){
				// The dialog is shown before the request starts, and each of the three response
				// callbacks cancels it.
				dialog.show();
				updatePass();
			}else{
				Toast.makeText(this, "旧密码或新密码不能为空！", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	
	private void updatePass(){
		AsyncHttpClient client = new AsyncHttpClient();
		HashMap<String,String> params = new HashMap<String,String>();
		
		// The server identifies the user by the name stored in BrametraApplication, which is sent
		// under the key phone.
		params.put("phone", BrametraApplication.getmInstances().getUsername());
		String old= MD5.achieveMD5(jiji.getText().toString());
		String newpass=MD5.achieveMD5(yijiantousu.getText().toString());
		params.put("oldPass",old);
		params.put("newPass",newpass);
		RequestParams params2 = new RequestParams(params);
		client.post(Connection.UPDATEPASS, params2, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// The dialog is cancelled first so that it closes even when the JSON below cannot
				// be read.
				dialog.cancel();
				Log.e("",response.toString());
				try {
					// Both values sit inside the datasource object. If either is missing, a
					// JSONException is thrown and only a stack trace is printed, with no toast.
					String msg = response.getJSONObject("datasource").getString("msg");
					String key = response.getJSONObject("datasource").getString("key");
					// The server's msg is shown for success and failure alike.
					Toast.makeText(Property_Changeword.this, msg, Toast.LENGTH_SHORT).show();
					// Only key "0" counts as success: this screen finishes, the application's
					// exit() runs, and LoginActivity is opened. Any other key leaves the user on
					// this screen to try again.
					if(key.equals("0")){
						finish();
						BrametraApplication.getmInstances().exit();
						startActivity(new Intent(Property_Changeword.this, LoginActivity.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// This overload runs when the failure body is not JSON; the overload below handles
				// a JSON error body, and both react the same way.
				dialog.cancel();
				Toast.makeText(Property_Changeword.this, "连接服务器失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				dialog.cancel();
				Toast.makeText(Property_Changeword.this, "连接服务器失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	
	    /**
	     * 设置光标的出现与键盘弹出的关系。
	     */
	    private void onFocusChange(final boolean hasFocus) {
	        (new Handler()).postDelayed(new Runnable() {
	          public void run() {
	             InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

	             imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	             if (hasFocus)
	              imm.toggleSoftInput(0,
	                           InputMethodManager.HIDE_NOT_ALWAYS);
	              else
	                imm.hideSoftInputFromWindow(yijinan.getWindowToken(), 0);
	              }
	             }, 100L);
	    }
	

}
