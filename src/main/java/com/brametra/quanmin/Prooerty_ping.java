/*
 * Comment-entry screen: the back button closes it, and the submit button either warns that the
 * text is empty or closes the screen with a success toast. In this code the entered text is
 * checked but not sent anywhere.
 */
package com.brametra.quanmin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brametra.app.R;

public class Prooerty_ping extends Activity{
	private Button zouleha;
	private RadioButton head_backButton;
	private EditText etf;
	private ListView lp;
	private TextView radio_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dibupinglun);
		zouleha=(Button) findViewById(R.id.zouleha);
		etf=(EditText) findViewById(R.id.etf);		
		head_backButton=(RadioButton) findViewById(R.id.head_back);
		head_backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Prooerty_ping.this.finish();
				
			}
		});
		zouleha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The raw text is tested without trimming, so input made only of spaces counts as
				// non-empty and is accepted.
				if(etf.getText().toString().length()==0){
					Toast.makeText(Prooerty_ping.this,"评论不能为空", Toast.LENGTH_SHORT).show();
				}else{
					// finish() only schedules the close, so the toast created right after it is
					// still shown.
					Prooerty_ping.this.finish();
					Toast.makeText(Prooerty_ping.this,"评论成功", Toast.LENGTH_SHORT).show();
				}				
			}
		});
	}
}
