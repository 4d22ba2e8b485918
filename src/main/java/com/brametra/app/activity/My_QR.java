/*
 * Shows a QR code built from the username held in the application singleton, or closes at once
 * with a login prompt when that username is empty. EncodingHandler.createQRCode draws the code at
 * size 400 into the image view. If encoding fails, the exception is printed and the image stays
 * empty.
 */
package com.brametra.app.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brametra.app.BrametraApplication;
import com.brametra.app.R;
import com.google.zxing.WriterException;
import com.zxing.encoding.EncodingHandler;

public class My_QR extends Activity{
	
	private RadioButton back;
	private ImageView img;
	private TextView title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set only in the else branch, so initView never runs and no view fields are
		// touched when the username is empty.
		if("".equals(BrametraApplication.getmInstances().getUsername())){
			Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			setContentView(R.layout.my_qr);
			initView();
			Bitmap bitmap;
			try {
				// The encoded content is the username text itself.
				bitmap = EncodingHandler.createQRCode(BrametraApplication.getmInstances().getUsername(), 400);
				img.setImageBitmap(bitmap);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			
		}
	}
	private void initView(){
		back = (RadioButton) findViewById(R.id.head_back);
		title = (TextView) findViewById(R.id.radio_text);
		img = (ImageView) findViewById(R.id.qr_img);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText("二维码");
	}
}
