/*
 * Builds a post from text and up to six pictures and publishes it for the user's current city.
 * onCreate asks the server for an upload token, wires the views and binds the grid to the static
 * bitmaps list. Tapping the cell after the last picture opens a popup for camera or gallery;
 * onActivityResult scales the image, saves a copy, and appends the saved path to addrs and the
 * bitmap to bitmaps, so the two lists keep matching indexes. On send, sendPicture uploads each
 * saved file with the token through UploadManager and then calls submitTie, which posts the text,
 * the comma-separated upload keys and the city. The two lists are static and outlive the activity,
 * so the header back button, the back key and a successful post each clear them.
 */
package com.brametra.quanmin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brametra.app.BrametraApplication;
import com.brametra.app.R;
import com.brametra.diyview.ProgressDia;
import com.brametra.quanmin.adapter.FatieAdapter;
import com.brametra.tools.Connection;
import com.brametra.tools.FileUtils;
import com.brametra.tools.ToastTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Fatie extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private GridView gridview;
	private FatieAdapter adapter;
	/**
	 * Matches addrs index for index; onItemClick treats a position equal to its size as the add
	 * cell.
	 */
	public static ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	public static ArrayList<String> addrs = new ArrayList<String>();
	/**
	 * Stays empty until gettoken succeeds; sendPicture will not upload while it is empty.
	 */
	private String token = "";
	private AsyncHttpClient client;
	private Button sendBtn;
	private EditText content;
	/**
	 * Upload keys joined with commas, filled by sendPicture and sent as pictureUrl.
	 */
	private String names = "";
	private String contents = "";
	private ProgressDia dia;
	private TextView city;
	/**
	 * File the camera was told to write to; case 1 of onActivityResult reads it from here rather
	 * than from the result intent.
	 */
	private String path="";
	private RadioButton back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reyifatie);
		if ("".equals(BrametraApplication.getmInstances().getUsername())) {
			ToastTools.NoLogin(Fatie.this);
		}
		gettoken();
		initView();
		initData();
	}

	private void initData() {
		dia = new ProgressDia(this);
		city.setText(BrametraApplication.getmInstances().getCity());
		adapter = new FatieAdapter(this, bitmaps);
		gridview.setAdapter(adapter);
		sendBtn.setOnClickListener(this);
	}

	private void initView() {
		back = (RadioButton) findViewById(R.id.head_back);
		sendBtn = (Button) findViewById(R.id.butt_fatie);
		content = (EditText) findViewById(R.id.fatie_text);
		gridview = (GridView) findViewById(R.id.Scrollgridview);
		city = (TextView) findViewById(R.id.dkjd);
		gridview.setOnItemClickListener(Fatie.this);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bitmaps.clear();
				addrs.clear();
				Fatie.this.finish();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, and super is only called for RESULT_OK.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Request 1 is the camera, which writes to the file set as EXTRA_OUTPUT, so the
				// data intent is not read.
				if("".equals(path)){
					Toast.makeText(this, "手机缓存不足，请在相册中添加！", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					// The copy saved under a millisecond timestamp name, not the camera file, is
					// the path that gets uploaded.
					Bitmap bitmap = FileUtils.revitionImageSize(path);
					String addr = FileUtils.saveBitmap(bitmap, System.currentTimeMillis()+"");
					addrs.add(addr);
					bitmaps.add(bitmap);
					adapter.notifyDataSetChanged();
					// The scan broadcast makes the new camera file visible to the gallery.
					Intent intent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(new File(path));
					intent.setData(uri);
					sendBroadcast(intent);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				// Request 2 is the gallery: the picked URI is turned into a file path through the
				// MediaStore DATA column of the first row.
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();
				try {
					Bitmap bitmap = FileUtils.revitionImageSize(picturePath);
					String addr = FileUtils.saveBitmap(bitmap, System.currentTimeMillis()+"");
					addrs.add(addr);
					bitmaps.add(bitmap);
					adapter.notifyDataSetChanged();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (bitmaps.size() == position) {
			// With 5 pictures the add cell opens the popup; with 6 it shows the limit toast
			// instead.
			if (bitmaps.size() < 6) {
				new photoPopWindow(Fatie.this, gridview, 1);
			} else {
				Toast.makeText(Fatie.this, "图片不能超过6张！", Toast.LENGTH_SHORT).show();
			}
		} else {
			Intent i = new Intent(Fatie.this, PhotoQuan.class);
			i.putExtra("position", position);
			startActivity(i);
		}
	}

	/**
	 * The constructor shows the popup at the bottom of parent itself; only type 1 hides the title
	 * and wires the buttons, any other type leaves them without listeners.
	 */
	public class photoPopWindow extends PopupWindow {
		public photoPopWindow(Context context, View parent, int type) {
			View view = View.inflate(context, R.layout.item_popupwindows, null);
			Button takeCamera = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView lines = (TextView) view.findViewById(R.id.lines);
			if (type == 1) {
				title.setVisibility(View.GONE);
			}
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.WRAP_CONTENT);
			setAnimationStyle(R.style.anim_popup_dir);
			setFocusable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			if (type == 1) {
				takeCamera.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The folder is created first so the camera app has somewhere to write the
						// file.
						File path = new File(FileUtils.PICTUREADDR);
						if (!path.exists()) {
							path.mkdirs();
						}
						File file = new File(FileUtils.PICTUREADDR, System.currentTimeMillis() + ".jpg");
						Uri mOutPutFileUri = Uri.fromFile(file);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
						Fatie.this.path=file.getAbsolutePath();
						dismiss();
						startActivityForResult(intent, 1);
					}
				});

				photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(i, 2);
						dismiss();
					}
				});

				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The grid is redrawn on return because the static bitmaps list can change while another
		// activity is in front.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Same cleanup as the header back button, so the next post starts with no pictures.
		addrs.clear();
		bitmaps.clear();
	}


	private void gettoken() {
		client = new AsyncHttpClient();
		// The token comes from datasource; on failure it stays empty and sendPicture asks again.
		client.get(Connection.UPLOAD, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					token = response.getString("datasource");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.butt_fatie:
			// Checks run in order: login, chosen city, non-blank text; the first that fails shows
			// its toast and stops the send.
			if("".equals(BrametraApplication.getmInstances().getUsername())){
				Toast.makeText(this, "您当前还未登录！", Toast.LENGTH_SHORT).show();
				return;
			}
			if("".equals(BrametraApplication.getmInstances().getCity())){
				Toast.makeText(this, "您当前还未选择地址！", Toast.LENGTH_SHORT).show();
				return;
			}
			contents = content.getText().toString();
			if("".equals(contents.trim())){
				Toast.makeText(this, "内容不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			// sendPicture submits the post itself once the pictures are uploaded
			sendPicture();
			break;
		default:
			break;
		}
	}

	private void submitTie() {
		dia.show();
		client = new AsyncHttpClient();
		HashMap<String, String> map = new HashMap<>();
		map.put("username", BrametraApplication.getmInstances().getUsername());
		map.put("content", contents);
		// Empty when the post has no pictures.
		map.put("pictureUrl", names);
		map.put("type", "0");
		map.put("articlcontry", BrametraApplication.getmInstances().getCity());
		RequestParams params = new RequestParams(map);
		client.post(Connection.FATIE, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					String message = response.getString("message");
					// Only a successful post clears the lists and closes the screen; on any
					// failure the pictures stay for another try.
					if ("0".equals(message)) {
						dia.cancel();
						bitmaps.clear();
						addrs.clear();
						Fatie.this.finish();
					} else {
						dia.cancel();
						Toast.makeText(Fatie.this, "发布失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					dia.cancel();
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dia.cancel();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				dia.cancel();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	// Uploads each picture and collects the upload keys, comma separated, in names; the post is
	// submitted once every upload has succeeded
	private void sendPicture() {
		// Reset so a repeated send does not append keys to those of an earlier try.
		names = "";
		// A text-only post needs no token and goes straight to submitTie.
		if (addrs.isEmpty()) {
			submitTie();
			return;
		}
		// Without a token the send stops and a new token is requested; the user has to tap send
		// again.
		if ("".equals(token)) {
			Toast.makeText(this, "正在获取上传凭证，请稍后再试！", Toast.LENGTH_SHORT).show();
			gettoken();
			return;
		}
		dia.show();
		// Uploads still to finish; 0 once one has failed
		final int[] left = { addrs.size() };
		UploadManager manager = new UploadManager();
		for (int i = 0; i < addrs.size(); i++) {
			// The key prefix is the username from index 6 onward.
			String nameSub = BrametraApplication.getmInstances().getUsername().substring(6);
			Log.e("", "=nameSub="+nameSub);
			// The index keeps the keys of one loop apart when it runs within one millisecond
			String key = nameSub  + System.currentTimeMillis() + "_" + i + ".JPEG";
			Log.e("", "=key="+key);
			manager.put(addrs.get(i), key, token, new UpCompletionHandler() {

				@Override
				public void complete(String key, ResponseInfo info, JSONObject response) {
					// Once an upload fails, left is 0 and later completions return here, so only
					// one toast appears and submitTie never runs; with 3 uploads, successes take
					// left 3, 2, 1, 0 and the last one submits.
					if (left[0] <= 0) {
						return;
					}
					if (!info.isOK()) {
						left[0] = 0;
						dia.cancel();
						Toast.makeText(Fatie.this, "图片上传失败！", Toast.LENGTH_SHORT).show();
					} else if (--left[0] == 0) {
						submitTie();
					}
				}
			}, null);
			// Keys are added synchronously in the loop, before any upload completes, so names
			// holds all of them by the time submitTie runs; two pictures give "K0,K1".
			names += key;
			if (i != addrs.size() - 1) {
				names += ",";
			}
		}

	}
}
