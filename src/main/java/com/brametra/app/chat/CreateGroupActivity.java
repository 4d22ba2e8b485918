/*
 * Lets the user create a group with a portrait, name, tag and optional description. onCreate asks
 * the server for an upload token, binds the views and shows the stored location. Tapping the
 * portrait opens photoPopWindow, which starts the camera (request 1, with the target file kept in
 * path) or the gallery (request 2). onActivityResult shrinks the chosen image, saves a copy, hands
 * it to updateimg for upload and shows it as a preview. createGroup then posts the form and the
 * application's location fields to the server. The fields token, imgname and path carry state
 * between these asynchronous steps.
 */
package com.brametra.app.chat;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brametra.app.BrametraApplication;
import com.brametra.app.R;
import com.brametra.diyview.ProgressDia;
import com.brametra.tools.CircleImageView;
import com.brametra.tools.Connection;
import com.brametra.tools.FileUtils;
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

/**
 * 必须填写地址信息
 * 
 */
public class CreateGroupActivity extends Activity implements OnClickListener {
	private CircleImageView iconImg;
	private EditText groupName, groupLabel,group_produce;
	private Button createGroupBtn;
	private ProgressDia dialog;
	private TextView groupAddr;
	/**
	 * Upload token read from the "datasource" field of Connection.UPLOAD; it stays empty until
	 * that request succeeds, and no upload starts while it is empty.
	 */
	private String token="";
	/**
	 * Storage key of the portrait. It stays empty until a photo has been chosen and its upload
	 * started, is emptied again when that upload fails, and createGroup refuses to submit while it
	 * is empty.
	 */
	private String imgname="";
	/**
	 * Absolute path of the file the camera is told to write to. The camera button sets it before
	 * request 1 starts, and the request 1 result reads it; it stays empty until a camera shot has
	 * been started.
	 */
	private String path="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creategroupactivity);
		// The token request is asynchronous, so a photo chosen before its reply arrives still
		// finds token empty, and updateimg then asks again.
		gettoken();
		initView();
		initData();
	}

	private void initData() {
		dialog = new ProgressDia(this);
		// The parts are joined with no separator and without the province. This text only serves
		// the non-empty check in createGroup, which sends the separate fields again from the
		// application.
		String addr = BrametraApplication.getmInstances().getCity()
				+ BrametraApplication.getmInstances().getArea()
				+ BrametraApplication.getmInstances().getStreet()
				+ BrametraApplication.getmInstances().getCommunityName();
		groupAddr.setText(addr);
	}

	private void initView() {
		iconImg = (CircleImageView) findViewById(R.id.createGroup_icon);
		groupName = (EditText) findViewById(R.id.group_name);
		groupLabel = (EditText) findViewById(R.id.group_label);
		group_produce=(EditText)findViewById(R.id.group_produce);
		createGroupBtn = (Button) findViewById(R.id.createGroupBtn);
		groupAddr = (TextView) findViewById(R.id.group_addr);
		((TextView)findViewById(R.id.radio_text)).setText("创建群组");
		RadioButton back=(RadioButton)findViewById(R.id.head_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iconImg.setOnClickListener(this);
		// The name, tag and description fields are registered here but fall to the default branch
		// of onClick, so tapping them does nothing extra.
		groupName.setOnClickListener(this);
		groupLabel.setOnClickListener(this);
		group_produce.setOnClickListener(this);
		createGroupBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.createGroupBtn:
			createGroup();
			break;
		case R.id.createGroup_icon:
			// The popup shows itself from its constructor, so no reference to it is kept.
			new photoPopWindow(this, v);
			break;
		default:
			break;
		}
	}

	private void createGroup()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		// imgname is filled as soon as an upload starts, so this check passes before the upload
		// has finished; a failed upload empties it again.
		if(imgname.length()==0||groupName.getText().toString().trim().length()==0||
				groupLabel.getText().toString().trim().length()==0||
				groupAddr.getText().toString().trim().length()==0)
		{
			Toast.makeText(this, "头像，名称，标签，地址不能为空！", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Every callback below cancels this dialog, so it closes on success, on a non-"0"
			// message, on a JSON error and on both failure forms.
			dialog.show();
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", groupName.getText().toString());
			map.put("username", BrametraApplication.getmInstances().getUsername());
			map.put("lng", BrametraApplication.getmInstances().getLng());
			map.put("lat", BrametraApplication.getmInstances().getLat());
			map.put("province", BrametraApplication.getmInstances().getProvince());
			map.put("city", BrametraApplication.getmInstances().getCity());
			map.put("area", BrametraApplication.getmInstances().getArea());
			map.put("street", BrametraApplication.getmInstances().getStreet());
			map.put("communityname",
					BrametraApplication.getmInstances().getCommunityName());
			// Only the storage key chosen in updateimg is sent, not the image itself.
			map.put("portrait", imgname);
			map.put("tag", groupLabel.getText().toString());
			// The description is not checked above and may be sent empty.
			map.put("produce", group_produce.getText().toString());
			RequestParams params = new RequestParams(map);
			client.post(Connection.CREATEGROUP, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								String message = response.getString("message");
								// Only message "0" counts as success and closes the screen. Any
								// other value, or a missing message key, leaves the form open with
								// no toast once the dialog is cancelled.
								if ("0".equals(message)) {
									Toast.makeText(CreateGroupActivity.this,
											"创建成功!", Toast.LENGTH_SHORT).show();
									CreateGroupActivity.this.finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							dialog.cancel();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							dialog.cancel();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers,
									throwable, errorResponse);
							dialog.cancel();
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request codes match photoPopWindow: 1 is the camera shot, 2 is the gallery pick.
			case 1:
				// 拍照
				if("".equals(path))
				{
					Toast.makeText(this, "手机缓存不足，请在相册中添加！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					try {
						// The camera's file is read back at reduced size. saveBitmap writes a copy
						// named after the current millisecond, and that copy's address is what
						// gets uploaded. On IOException there is no upload and no preview, and
						// imgname keeps any earlier key.
						Bitmap bit = FileUtils.revitionImageSize(path);
						String addr = FileUtils
								.saveBitmap(bit, System.currentTimeMillis() + "");
						updateimg(bit,addr);
						// The preview is set even when updateimg returned early for lack of a
						// token, so it can show a photo that was not uploaded.
						iconImg.setImageBitmap(bit);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				// 相册
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				// An item with no row or no DATA column gives no path.
				boolean found = cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = found && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
				cursor.close();
				if (picturePath == null) {
					Toast.makeText(this, "无法读取该图片，请重新选择！", Toast.LENGTH_SHORT).show();
					break;
				}
				try {
					Bitmap bitmap = FileUtils.revitionImageSize(picturePath);
					String addr = FileUtils.saveBitmap(bitmap,
							System.currentTimeMillis() + "");
					updateimg(bitmap,addr);
					iconImg.setImageBitmap(bitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	
	private void updateimg(Bitmap bitmap,String addr)
	{
		if("".equals(token))
		{
			// The token comes back later; the user picks the photo again then.
			gettoken();
			Toast.makeText(this, "头像上传失败，请重新选择！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Expects a username of at least six characters, since substring(6) throws on a shorter
		// one. The key uses only the part after the sixth character.
		String uname=BrametraApplication.getmInstances().getUsername().substring(6);
		// For example, a username "user01alice" at time 5000 gives the key "alice5000.JPEG".
		// Overwriting imgname here makes any older upload's key stale.
		imgname=uname+System.currentTimeMillis()+".JPEG";
		UploadManager manager=new UploadManager();
		// imgname is set while the upload runs and emptied again if it fails, so that createGroup
		// refuses a portrait that was not stored.
		manager.put(addr, imgname,token, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				Log.e("", "one:"+key+ "two:"+info+"three:"+response);
				// Comparing key with imgname keeps a late failure of an older upload from clearing
				// the key of a newer one.
				if(!info.isOK()&&key.equals(imgname))
				{
					imgname="";
					Toast.makeText(CreateGroupActivity.this, "头像上传失败，请重新选择！", Toast.LENGTH_SHORT).show();
				}
			}
		}, null);
	}

	/**
	 * Each call sends a fresh request. A success overwrites token, while a failure or a missing
	 * "datasource" leaves it as it was.
	 */
	private void gettoken() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Connection.UPLOAD, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					token = response.getString("datasource");
					Log.e("", "+token");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}

	/**
	 * 点击头像弹出的选择照片窗口
	 * 
	 */
	public class photoPopWindow extends PopupWindow {
		/**
		 * Builds the full-width popup from item_popupwindows, hides its title and shows it at the
		 * bottom of parent. Each of the three buttons dismisses it after acting.
		 */
		@SuppressWarnings("deprecation")
		public photoPopWindow(Context context, View parent) {
			View view = View.inflate(context, R.layout.item_popupwindows, null);
			Button takeCamera = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button photo = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button cancel = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			((TextView)view.findViewById(R.id.title)).setVisibility(View.GONE);
			this.setWidth(LayoutParams.FILL_PARENT);
			this.setHeight(LayoutParams.WRAP_CONTENT);
			this.setAnimationStyle(R.style.anim_popup_dir);
			this.setFocusable(true);
			this.setContentView(view);
			this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			takeCamera.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// 指定调用相机拍照后照片的储存路径
					File path1=new File(FileUtils.PICTUREADDR);
					// The folder is created first so the camera has somewhere to write the file
					// named below.
					if(!path1.exists())
					{
						path1.mkdirs();
					}
					File file = new File(FileUtils.PICTUREADDR,
							System.currentTimeMillis() + ".jpg");
					Uri mOutPutFileUri = Uri.fromFile(file);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
					// Stored before the camera starts so the request 1 result can open the file. A
					// later gallery pick does not reset it.
					CreateGroupActivity.this.path=file.getAbsolutePath();
					startActivityForResult(intent, 1);
					dismiss();
				}
			});
			photo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, 2);
					dismiss();
				}
			});
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

}
