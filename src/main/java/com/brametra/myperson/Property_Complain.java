/*
 * Sends a complaint or suggestion typed into yjian to the server. onCreate binds the views and
 * routes clicks on both the back button head_back1 and the submit view tousu to the activity's
 * onClick. A non-blank entry shows the ProgressDia and calls advice, which posts the user name and
 * the raw text to Connection.SENDADVICE. A top-level message of "0" closes the screen with a
 * success toast, and any other value shows a failure toast.
 */
package com.brametra.myperson;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brametra.app.BrametraApplication;
import com.brametra.app.R;
import com.brametra.diyview.ProgressDia;
import com.brametra.tools.Connection;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉与建议
 * */
public class Property_Complain extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yijiantousu);
		// The dialog is created before the click listeners are set, since onClick shows it.
		dia=new ProgressDia(this);
		head_back1= (RadioButton) findViewById(R.id.head_back1);
		tousu = (TextView) findViewById(R.id.tousu);
		yjian= (EditText) findViewById(R.id.yjian);
		head_back1.setOnClickListener(this);
		tousu.setOnClickListener(this);
		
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
                imm.hideSoftInputFromWindow(yjian.getWindowToken(), 0);
              }
             }, 100L);
    }

    private TextView tousu;
    private ProgressDia dia;
    private RadioButton head_back1;
    private EditText yjian;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back1:
			finish();
			break;
		case R.id.tousu:
			// The blank check uses trimmed text, while advice sends the untrimmed text as
			// advicecontent.
			if(yjian.getText().toString().trim().equals("")){
				Toast.makeText(this, "意见不能为空", Toast.LENGTH_SHORT).show();
			}else{
				dia.show();
				advice();
			}
			
			break;
		}
	}
	
	private void advice(){
		AsyncHttpClient client = new AsyncHttpClient();
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("username", BrametraApplication.getmInstances().getUsername());
		map.put("advicecontent",yjian.getText().toString());
		RequestParams param = new RequestParams(map);
		client.post(Connection.SENDADVICE,param,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The dialog is cancelled before parsing so that it closes even if message is
				// missing.
				dia.cancel();
				Log.e("",response.toString());
				try {
					// Unlike the password screen, the result code here is a top-level string named
					// message rather than a field inside datasource.
					String message = response.getString("message");
					// A missing message throws a JSONException, which prints a stack trace and
					// shows no toast.
					if("0".equals(message)){
						finish();
						Toast.makeText(Property_Complain.this, "投诉成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(Property_Complain.this, "投诉失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Both failure overloads, one for a plain-text error body and one for a JSON error
				// body, close the dialog and show the same connection-failure toast.
				dia.cancel();
				Toast.makeText(Property_Complain.this, "连接服务器失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				dia.cancel();
				Toast.makeText(Property_Complain.this, "连接服务器失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
}
