/*
 * Publishes a news item with an optional picture. On create it asks the server for an upload token
 * and keeps it in messageString. The add button opens a dialog for taking a photo or picking one
 * from the gallery. The chosen path goes into pp, the image is previewed, and it is then resized
 * and re-saved through FileUtils, with pp taking the saved path. On submit, title and contents are
 * checked; if a picture is set it is uploaded with the Qiniu UploadManager under a timestamp key
 * before the news form is posted with the login cookie, and without one the form is posted
 * directly.
 */
package com.brametra.property;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brametra.address.Utils;
import com.brametra.app.BrametraApplication;
import com.brametra.app.R;
import com.brametra.tools.Connection;
import com.brametra.tools.FileUtils;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

//发布新闻类
public class Property_Pushnews extends Activity implements OnClickListener {
	/**
	 * Path of the chosen picture, where empty means none. The camera, gallery, preview tap and
	 * submit steps all read or write it.
	 */
	private String pp="";
	//拍照前的图片路径，取消拍照时恢复
	private String oldpp="";
	/**
	 * messageString holds the upload token taken from the UPLOAD response and stays null until
	 * that response arrives.
	 */
	private String pic_img,messageString;
	//新闻标题
	private EditText xinwen_biaoti;
	//新闻内容
	private EditText xinwen_neirong;
	//提交时的进度对话框
	private ProgressDialog dialog2;
	//提交
	private Button tijiaoxinwen;
	/**
	 * Picker dialog built by xuanze; onActivityResult dismisses it, so it must exist before a
	 * picker result comes back.
	 */
	private Dialog dialog;
	private View view;
	private Button paizhao;
	private Button xiangce;
	private Button quiao;
	private Button tianjia;
	//回退
	private RadioButton radioButton;
	//标题
	private TextView radio_text;
	//图片
	private ImageView img_scan,suibianba;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_news);
		//获得七牛上传凭证
		AsyncHttpClient client1=new AsyncHttpClient();

		// The map is empty, so the token request sends no form fields.
		Map<String, String> map1=new HashMap<String,String>();
		RequestParams params1=new RequestParams(map1);
		client1.post(Connection.UPLOAD, params1,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					JSONObject json=new JSONObject(response.toString());
					// The token is read from datasource; if the request fails or the key is
					// missing, messageString stays null.
					messageString=json.getString("datasource");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Log.e("","yyyyyyy"+responseString);
			};
		});
		// Created once here; initdata shows it, and every response path cancels it.
		dialog2 = new ProgressDialog(Property_Pushnews.this,ProgressDialog.THEME_HOLO_LIGHT);
		dialog2.setMessage("正在请求服务器");
		dialog2.setCanceledOnTouchOutside(false);
		tijiaoxinwen=(Button) findViewById(R.id.tijiaoxinwen);
		tijiaoxinwen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are looked up on each tap, and initdata reads these same fields
				// afterwards, so it must run only from here.
				xinwen_neirong=(EditText) findViewById(R.id.xinwen_neirong);
				xinwen_biaoti=(EditText) findViewById(R.id.xinwen_biaoti);
				// Empty title or contents gives the fill-in notice first; after that, a title
				// under 2 characters or contents of 500 or more are refused. Example: 499
				// characters of contents pass, and exactly 500 are refused.
				if(xinwen_neirong.getText().toString().length()!=0&&xinwen_biaoti.getText().toString().length()!=0&&pp!=null){
					if(xinwen_biaoti.getText().toString().length()<2){
						Toast.makeText(Property_Pushnews.this, "标题不能少于2个字", Toast.LENGTH_SHORT).show();
					}else if(xinwen_neirong.getText().toString().length()>=500){
						Toast.makeText(Property_Pushnews.this, "最多不能超过500字", Toast.LENGTH_SHORT).show();
					}else{
						initdata();
					}
				}else{
					Toast.makeText(Property_Pushnews.this, "请完整信息", Toast.LENGTH_SHORT).show();	
				}
			}
		});
		radioButton=(RadioButton) findViewById(R.id.fanhuiqu);
		radioButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tianjia=(Button) findViewById(R.id.tianjia);
		tianjia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				xuanze();
			}
		});
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:// 拍照返回，照片地址已经指定了，在onClick里面指定的
			if(resultCode==RESULT_OK){
				// An empty pp means no camera file path is known, so the user is sent to the
				// gallery instead.
				if("".equals(pp)){
					Toast.makeText(this, "手机缓存不足，请在相册中添加！", Toast.LENGTH_SHORT).show();
				}else{
					BitmapUtils bitmapUtils = new BitmapUtils(this);
					ImageView img = (ImageView) findViewById(R.id.suibianba);
					img.setVisibility(View.VISIBLE);
					bitmapUtils.display(img, pp);
					// The tap handler reads pp at tap time, so after the resize below it opens the
					// saved copy, not the camera file.
					img.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(Property_Pushnews.this ,Pro_photo.class);
							intent.putExtra("bianqiang",pp);
							startActivity(intent);
						}
					});
					// The saved copy is what gets uploaded. If reading or saving throws, pp keeps
					// the path it had before.
					Bitmap bitmap=null;
					try {
						bitmap=FileUtils.revitionImageSize(pp);
						pp=FileUtils.saveBitmap(bitmap, System.currentTimeMillis()+"");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}else{
				// Cancelled: the camera wrote no file, so the path chosen before it stands again.
				pp=oldpp;
			}
			// Taking a photo leaves the picker dialog open until a result comes back, OK or
			// cancelled, unlike the gallery path, which closes it on tap.
			dialog.dismiss();
			break;
		case 2:// 图库返回
			if(resultCode == RESULT_OK){
				// The picked content URI is turned into a file path through the MediaStore DATA
				// column, read from the first row of the query.
				Uri pickPhotoUri = data.getData();
				String[] pojo = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(pickPhotoUri, pojo, null, null,
						null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(pojo[0]);
				pp = cursor.getString(columnIndex);
				cursor.close();
				BitmapUtils bitmapUtils = new BitmapUtils(this);
				ImageView img = (ImageView) findViewById(R.id.suibianba);
				img.setVisibility(View.VISIBLE);
				bitmapUtils.display(img, pp);
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent inten=new Intent(Property_Pushnews.this ,Pro_photo.class);
						inten.putExtra("bianqiang",pp);
						startActivity(inten);
					}
				});
				Bitmap bitmap=null;
				try {
					bitmap=FileUtils.revitionImageSize(pp);
					pp=FileUtils.saveBitmap(bitmap, System.currentTimeMillis()+"");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			dialog.dismiss();
			break;
		default:
			break;
		}
	}
	//添加新闻上传图片
	private void xuanze() {
		// A new picker dialog is built on every tap, and its three buttons report to this
		// activity's onClick.
		view = LayoutInflater.from(this).inflate(
				R.layout.paizhaode, null);
		dialog = new Dialog(this, R.style.dialog2);
		dialog.setContentView(view);
		dialog.show();
		paizhao=(Button) view.findViewById(R.id.paizhao);
		xiangce=(Button) view.findViewById(R.id.xiangce);
		quiao=(Button) view.findViewById(R.id.quiao);
		paizhao.setOnClickListener(this);
		xiangce.setOnClickListener(this);
		quiao.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.paizhao:
			// 直接拍照
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定存放照片的位置
			File path=new File(FileUtils.PICTUREADDR);
			// Creates the picture folder if it is missing; the photo is named by the current
			// milliseconds plus .jpg.
			if(!path.exists()){
				path.mkdirs();
			}
			File photo = new File(path, System.currentTimeMillis()+".jpg");
			// photo就是一个图片
			Uri imageUri = Uri.fromFile(photo);
			// pp is set before the camera starts, because onActivityResult reads the file from
			// this path rather than from returned data. The path before it is kept for a cancel.
			oldpp=pp;
			pp=photo.getAbsolutePath();
			// The camera writes the photo to this file instead of returning it in data, which is
			// why case 1 never reads data.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, 1);
			break;
		case R.id.xiangce:
			// 选择照片
			Intent intent1 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent1, 2);
			// The gallery path closes the picker before the gallery opens.
			dialog.dismiss();
			break;
		case R.id.quiao:
			dialog.dismiss();
			break;
		}
	}
	//点击提交按钮
	private void initdata() {
		// The same timestamp name is used as the upload key and sent as the pictures field, so the
		// server record points at the uploaded object. Without a picture the field is empty.
		String name="".equals(pp)?"":System.currentTimeMillis()+".jepg";
		// The dialog stays up across the upload and the post; the failed upload and all three
		// handlers close it.
		dialog2.show();
		// 提交页面信息到后台服务器
		final AsyncHttpClient client = new AsyncHttpClient();
		// 设置cookie
		client.addHeader("Cookie", Utils.loadCookie(this));
		// The username and community name come from the shared application object; pictures
		// carries the upload key, or an empty string when there is no picture.
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", xinwen_biaoti.getText().toString());
		map.put("contents",xinwen_neirong.getText().toString() );
		map.put("username", BrametraApplication.getmInstances().getUsername());
		map.put("communityname",BrametraApplication.getmInstances().getCommunityName());
		map.put("pictures",name );
		final RequestParams params = new RequestParams(map);
		// message "0" finishes the screen and toasts success, "1" asks the user to log in, and any
		// other value only closes the dialog.
		final JsonHttpResponseHandler handler2=new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.e("",response.toString()+"bbbbbbbbbbb"+"==");
				try {
					JSONObject json=new JSONObject(response.toString());
					String message=json.getString("message");
					if(message.equals("0")){
						finish();
						Toast.makeText(Property_Pushnews.this, "发布成功", Toast.LENGTH_SHORT).show();
					}else if(message.equals("1")){
						Toast.makeText(Property_Pushnews.this, "请登录", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog2.cancel();
			};

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dialog2.cancel();
			};

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				dialog2.cancel();
				Log.e("",responseString+"uuuuuuuuu");
			};
		};
		// With no picture, the form goes straight to PUSHNEWS and nothing is uploaded.
		if("".equals(pp)){
			client.post(Connection.PUSHNEWS, params, handler2);
			return;
		}
		// pp is uploaded under the key name with messageString as the token. params and handler2
		// are final so the completion callback can post with them.
		UploadManager uploadManager = new UploadManager();
		// The news is posted only once its picture is stored. A failed upload, e.g. with no token
		// yet, posts nothing and says so.
		uploadManager.put(pp, name, messageString, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				if(info.isOK()){
					client.post(Connection.PUSHNEWS, params, handler2);
				}else{
					dialog2.cancel();
					Toast.makeText(Property_Pushnews.this, "图片上传失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, null);
	}
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			dialog2.dismiss();
			finish();
			Toast.makeText(Property_Pushnews.this, "发布成功", Toast.LENGTH_SHORT).show();
		};
	};

}
