/*
 * Shows the signed-in user's profile, read from the BrametraApplication singleton. Nickname, sex,
 * skills and signature are edited through MyMessageDialog and sent by update, which posts the
 * changed field with the saved cookie. Only a server reply of message "0" copies the new value
 * back into the singleton and the view. A new portrait comes from the camera or the gallery:
 * onActivityResult resizes and saves the picture, then updateimg uploads it to Qiniu with the
 * token fetched in onCreate and posts the uploaded key to the server. The fields token, path,
 * imgname and client carry state between these asynchronous steps.
 */
package com.brametra.myperson;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brametra.address.Utils;
import com.brametra.app.BrametraApplication;
import com.brametra.app.LoadUserContext;
import com.brametra.app.R;
import com.brametra.app.activity.mymessage.MyMessageDialog;
import com.brametra.tools.Connection;
import com.brametra.tools.FileUtils;
import com.brametra.tools.RoundImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import io.rong.app.database.UserInfos;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Person_Message extends Activity implements View.OnClickListener {

	private TextView tv;
	private RadioButton radio;
	/** 头像 */
	private LinearLayout portrait_ll;
	/** 昵称 */
	private LinearLayout nick_ll;
	/** 性别 */
	private LinearLayout sex_ll;
	/** 技能 */
	private LinearLayout skills_ll;
	/** 文字输入框对应的字段 */
	private TextView nick, sex, skills;
	/**
	 * Shows the signature text; the view itself is also the click target that opens the signature
	 * dialog.
	 */
	private TextView produce_message;
	/** 头像 */
	private RoundImageView icon_image;
	/** 调用相机 */
	public static final int CAMERA_WITH_DATA = 1;
	/** 调用相册 */
	public static final int PHOTO = 2;
	/** 清除缓存点击事件 */
	private LinearLayout messageclear;
	/** 昵称、性别、简介、技能的Dialog */
	private MyMessageDialog dialog, dialog2, dialog3, dialog4;
	/** 加载对话框 */
	private ProgressDialog progressDialog;
	/** 七牛云的上传token */
	private String token = "";
	/**上传头像到七牛的名字*/
	private String imgname="";
	/**拍照的图片路径*/
	private String path="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_message);
		// initView runs first because it builds progressDialog and the views that later callbacks
		// touch; gettoken then creates the shared client that updateimg reuses.
		initView();
		//获取token
		gettoken();
	}
/**
 * 获取token
 */
	private void gettoken() {
		// Replaces the shared client field. updateimg later posts the portrait through this same
		// instance, so gettoken must have run at least once before, as onCreate ensures.
		client = new AsyncHttpClient();
		client.get(Connection.UPLOAD, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// The upload token is read from the datasource field. On a JSON error or a
					// failed request the token keeps its previous value, empty at start, and
					// updateimg then requests it again instead of uploading.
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

	private void initView() {
		tv = (TextView) findViewById(R.id.radio_text);
		radio = (RadioButton) findViewById(R.id.head_back);
		portrait_ll = (LinearLayout) findViewById(R.id.portrait_ll);
		nick_ll = (LinearLayout) findViewById(R.id.nick_ll);
		sex_ll = (LinearLayout) findViewById(R.id.sex_ll);
		skills_ll = (LinearLayout) findViewById(R.id.skills_ll);
		produce_message = (TextView) findViewById(R.id.message);
		// 昵称、性别、技能
		nick = (TextView) findViewById(R.id.nick);
		sex = (TextView) findViewById(R.id.sex);
		skills = (TextView) findViewById(R.id.skills);
		// 头像
		icon_image = (RoundImageView) findViewById(R.id.icon_image);
		// 清除缓存
		messageclear = (LinearLayout) findViewById(R.id.message_clear);
		// Must run after every findViewById above, since it fills those views and attaches the
		// click listeners.
		initdata();
	}

	private void initdata() {
		tv.setText("个人信息");
		nick.setText(BrametraApplication.getmInstances().getNick());
		sex.setText(BrametraApplication.getmInstances().getSex());
		skills.setText(BrametraApplication.getmInstances().getSkills());
		produce_message.setText(BrametraApplication.getmInstances().getProduce());
		// decodeFile returns null when the cached portrait file is missing or cannot be decoded,
		// so the layout's own image stays in place.
		Bitmap icon = BitmapFactory.decodeFile(FileUtils.ICONADDR);
		if (icon != null) {
			icon_image.setImageBitmap(icon);
		}
		// One progress dialog is shared by the text edits, the portrait upload and the cache
		// clearing; their callbacks are the ones that dismiss it.
		progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在请求服务器,请稍后...");
		radio.setOnClickListener(this);
		portrait_ll.setOnClickListener(this);
		nick_ll.setOnClickListener(this);
		sex_ll.setOnClickListener(this);
		skills_ll.setOnClickListener(this);
		produce_message.setOnClickListener(this);
		messageclear.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id. The portrait row and the clear-cache row both reuse
		// photoPopWindow, with type 1 and type 2.
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.portrait_ll:
			new photoPopWindow(this, portrait_ll, 1);
			break;
		case R.id.nick_ll:// 修改昵称
			dialog = new MyMessageDialog(this, R.style.dialog2, 1, "昵称", new MyMessageDialog.OnClickButtonListener() {

				@Override
				public void onSuccess(String edit) {
					// An unchanged value only closes the dialog, so no request is sent; for
					// example, submitting the current nickname again posts nothing.
					if (!edit.equals(BrametraApplication.getmInstances().getNick())) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("username", BrametraApplication.getmInstances().getUsername());
						map.put("nick", edit);
						progressDialog.show();
						// The type code tells update which map entry to copy back on success: 1
						// nick, 2 sex, 3 skills, 4 produce. Editing the nickname to a new value
						// sends username plus nick, and on "0" the nickname label shows the new
						// value.
						update(dialog, 1, Connection.UPDATENICK, map);
					} else {
						dialog.dismiss();
					}

				}

			}, new MyMessageDialog.OnEmptyListener() {

				@Override
				public void onEmpty() {
					Toast.makeText(Person_Message.this, "昵称不能为空", Toast.LENGTH_SHORT).show();

				}
			});
			dialog.show();
			break;
		case R.id.sex_ll:// 修改性别
			// Built with the constructor that takes no mode number and no empty-input listener,
			// unlike the other three dialogs.
			dialog2 = new MyMessageDialog(this, R.style.dialog2, "性别", new MyMessageDialog.OnClickButtonListener() {

				@Override
				public void onSuccess(String edit) {
					if (!edit.equals(BrametraApplication.getmInstances().getSex())) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("username", BrametraApplication.getmInstances().getUsername());
						map.put("sex", edit);
						progressDialog.show();
						update(dialog2, 2, Connection.UPDATESEX, map);
					} else {
						dialog2.dismiss();
					}
				}
			});
			dialog2.show();
			break;
		case R.id.skills_ll:// 修改技能
			dialog3 = new MyMessageDialog(this, R.style.dialog2, 2, "技能", new MyMessageDialog.OnClickButtonListener() {

				@Override
				public void onSuccess(String edit) {
					if (!edit.equals(BrametraApplication.getmInstances().getSkills())) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("username", BrametraApplication.getmInstances().getUsername());
						map.put("skills", edit);
						progressDialog.show();
						// Type 3 makes update copy the skills entry into the singleton and the
						// skills label.
						update(dialog3, 3, Connection.UPDATESKILLS, map);
					} else {
						dialog3.dismiss();
					}
				}

			}, new MyMessageDialog.OnEmptyListener() {

				@Override
				public void onEmpty() {
					Toast.makeText(Person_Message.this, "填写内容不能为空", Toast.LENGTH_SHORT).show();
				}
			});
			dialog3.show();
			break;
		case R.id.message:// 修改个性签名
			dialog4 = new MyMessageDialog(this, R.style.dialog2, 3, "个性签名", new MyMessageDialog.OnClickButtonListener() {

				@Override
				public void onSuccess(String edit) {
					if (!edit.equals(BrametraApplication.getmInstances().getProduce())) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("username", BrametraApplication.getmInstances().getUsername());
						map.put("produce", edit);
						progressDialog.show();
						// Type 4 makes update copy the produce entry into the singleton and
						// produce_message.
						update(dialog4, 4, Connection.UPDATEPRODUCE, map);
					} else {
						dialog4.dismiss();
					}
				}
			}, new MyMessageDialog.OnEmptyListener() {

				@Override
				public void onEmpty() {
					Toast.makeText(Person_Message.this, "填写内容不能为空", Toast.LENGTH_SHORT).show();
				}
			});
			dialog4.show();
			break;
		case R.id.message_clear:
			// Type 2 turns the same popup into a yes/no confirmation for clearing the cache.
			new photoPopWindow(this, messageclear, 2);
			break;
		default:
			break;
		}
	}

	/**
	 * PopWindow的继承类
	 * 
	 * @param context
	 * @param parent
	 * @param type 1:头像 2:清除缓存
	 */
	public class photoPopWindow extends PopupWindow {
		/**
		 * The constructor shows the popup itself at the bottom of parent, so callers only create
		 * it. Type 1 hides the title and keeps the camera, gallery and cancel buttons. Type 2
		 * hides the divider and the camera button and relabels the other two as yes and no. Any
		 * other type leaves every view visible with no button listeners.
		 */
		public photoPopWindow(Context context, View parent, int type) {
			View view = View.inflate(context, R.layout.item_popupwindows, null);
			Button takeCamera = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView lines = (TextView) view.findViewById(R.id.lines);
			// 类型区别，统一布局用
			if (type == 1) {
				title.setVisibility(View.GONE);
			} else if (type == 2) {
				lines.setVisibility(View.GONE);
				takeCamera.setVisibility(View.GONE);
				photo.setText("是");
				cancel.setText("否");
			}
			this.setWidth(LayoutParams.MATCH_PARENT);
			this.setHeight(LayoutParams.WRAP_CONTENT);
			this.setAnimationStyle(R.style.anim_popup_dir);
			this.setFocusable(true);
			this.setContentView(view);
			// Shown before the listeners are attached; clicks can only arrive afterwards on the UI
			// thread, so this order works.
			this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			if (type == 1) {
				takeCamera.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 创建启动系统相机应用的Intent
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 创建图片存储目录
                        File path1 = new File(FileUtils.PICTUREADDR);
                        // mkdirs creates the whole directory chain when it is missing, so the
                        // camera app has a place to write the file.
                        if (!path1.exists())
                        	path1.mkdirs();
                        //存储的路径
                        File file = new File(FileUtils.PICTUREADDR,
                                System.currentTimeMillis() + ".jpg");
                        // 将文件转换为Uri对象
                        Uri mOutPutFileUri=Uri.fromFile(file);
                        // With an output URI the camera writes the full picture to this file
                        // instead of returning it in the result intent.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri); //指定输出URI
                        // Kept on the activity because onActivityResult gets no file path back
                        // from the camera and reads this field instead.
                        Person_Message.this.path=file.getAbsolutePath();
                        startActivityForResult(intent, CAMERA_WITH_DATA);
                        dismiss();
					}
				});
				photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the gallery picker over external images; the PHOTO branch turns
						// the returned content URI into a file path.
						Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, PHOTO);
						dismiss();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				// 清除缓存
			} else if (type == 2) {
				photo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Passes the shared progress dialog on to the cache deletion, then closes
						// the popup.
						FileUtils.deleteCache(Person_Message.this, progressDialog);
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
	/** 网络请求 */
	private AsyncHttpClient client;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled, so a cancelled camera or picker changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 调用相机
			case CAMERA_WITH_DATA:
				
				// path stays empty until the camera button has set a capture file, so an empty
				// value means no file target exists.
				if(!"".equals(path)){
                    try {
                    	Bitmap bit = FileUtils.revitionImageSize(path);
                    	String addr = FileUtils.saveIcon(bit);
                    	// The resized copy saved by saveIcon, not the original photo, is what
                    	// updateimg uploads, while bit is kept to show on success.
                    	updateimg(bit,addr);
						} catch (IOException e) {
							e.printStackTrace();
						}
				}else{
					Toast.makeText(this, "手机缓存不足，请在相册中添加！",Toast.LENGTH_SHORT).show();
				}
				break;
			// 调用相册
			case PHOTO:
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// Queries the DATA column of the picked image to get its file path from the first
				// row of the cursor.
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				// Closed before decoding, because only the path string is needed from the cursor.
				cursor.close();
                try {
                	Bitmap bitmap = FileUtils.revitionImageSize(picturePath);
					String savedAddr = FileUtils.saveIcon(bitmap);
					updateimg(bitmap,savedAddr);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 更新头像
	 */
	private void updateimg(final Bitmap bitmap,String addr) {
		// Without a token the upload would be refused: ask for it again and let the user retry.
		if("".equals(token)){
			gettoken();
			Toast.makeText(this, "正在获取上传凭证，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		// Shown only after the token check, so the early return above leaves no progress dialog
		// open.
		progressDialog.show();
		//七牛云上传
		String userSuffix=BrametraApplication.getmInstances().getUsername().substring(6);
		// Stored in a field because the completion handler posts this key as the new portrait; it
		// is the kept suffix followed by the current milliseconds and ".JPEG".
		imgname=userSuffix+System.currentTimeMillis() +".JPEG";
		//创建七牛对象
	    UploadManager uploadManager = new UploadManager();
	    // The portrait is posted only once the picture is stored. A failed upload posts nothing.
	    uploadManager.put(addr, imgname, token,
	            new UpCompletionHandler() {
	                @Override
	                public void complete(String key, ResponseInfo info, JSONObject response) {
	                	// Logs the key, the response info and the JSON body of every finished
	                	// upload.
	                	Log.e("", "one:"+key+"two:"+info+"three:"+response);
	                	if (!info.isOK()) {
	                		progressDialog.dismiss();
	                		Toast.makeText(Person_Message.this, "上传头像失败", Toast.LENGTH_SHORT).show();
	                		return;
	                	}
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("username", BrametraApplication.getmInstances().getUsername());
					map.put("portrait", imgname);
					RequestParams params = new RequestParams(map);
					// addHeader sets the cookie on the shared client, so the header also stays on
					// that client for later requests.
					client.addHeader("Cookie", Utils.loadCookie(Person_Message.this));
					client.post(Connection.UPDATEPORTRAIT, params, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								// 0:上传头像成功
								String message = response.getString("message");
								// 更新成功后上传的头像地址
								String datasource = response.getString("datasource");
								// Only message "0" counts as success; datasource then holds the
								// portrait address that the server stored.
								if ("0".equals(message)) {
									// 设置为新换的头像
									icon_image.setImageBitmap(bitmap);
									progressDialog.dismiss();
									// 发送刷新广播
									sendBroadcast(new Intent(FileUtils.REFRESH));
									// 更新自己的头像
									UserInfos user = LoadUserContext.getInstance().getUserInfosById(BrametraApplication.getmInstances().getUsername());
									// If no local record exists, one is inserted with the new
									// portrait, so the lookup below has a record to read.
									if (user == null) {
										user = new UserInfos(null, BrametraApplication.getmInstances().getUsername(), BrametraApplication.getmInstances().getNick(), datasource, null);
										LoadUserContext.getInstance().insertOrReplaceUserInfos(user);
									}
									user = LoadUserContext.getInstance().getUserInfosById(BrametraApplication.getmInstances().getUsername());
									// Both branches end with a stored record whose portrait is
									// datasource.
									user.setPortrait(datasource);
									LoadUserContext.getInstance().insertOrReplaceUserInfos(user);
									// Refreshes the RongIM user cache with the same id, the
									// current nickname and the new portrait URI, so chat screens
									// show the change.
									RongIM.getInstance().refreshUserInfoCache(
											new UserInfo(BrametraApplication.getmInstances().getUsername(), BrametraApplication.getmInstances().getNick(), Uri
													.parse(datasource)));
								} else {
									// Any other message is treated as a failed portrait change.
									progressDialog.dismiss();
									Toast.makeText(Person_Message.this, "上传头像失败", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							progressDialog.dismiss();
							Toast.makeText(Person_Message.this, "上传头像失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							progressDialog.dismiss();
							Toast.makeText(Person_Message.this, "上传头像失败", Toast.LENGTH_SHORT).show();
						}
					});
	                }
	            }, null);
		
	}


	/**
	 * 更新数据
	 * 
	 * @param dialog
	 * @param type
	 * @param url
	 * @param map
	 */
	private void update(final MyMessageDialog dialog, final int type,String url, final HashMap<String, String> map) {
		// Uses a new local client rather than the shared field, so this cookie header and request
		// do not touch the client used for the portrait.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams(map);
		client.addHeader("Cookie", Utils.loadCookie(this));
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("", "a"+response.toString());
				try {
					JSONObject object = new JSONObject(response.toString());
					String message = object.getString("message");
					// Values are applied only on "0". The map entry matching the type is copied
					// into BrametraApplication and the matching text view.
					if ("0".equals(message)) {
						// The type picks which single entry of map is applied; for example, type 2
						// reads map.get("sex") and sets both the singleton and the sex label.
						if (type == 1) {
							String nicks = map.get("nick");
							BrametraApplication.getmInstances().setNick(nicks);
							nick.setText(nicks);
							// 更新对应的 昵称
							UserInfos user = LoadUserContext.getInstance().getUserInfosById(BrametraApplication.getmInstances().getUsername());
							// With no local record yet, one is made for this user, as updateimg does.
							if (user == null) {
								user = new UserInfos(null, BrametraApplication.getmInstances().getUsername(), nicks, null, null);
							}
							user.setUsername(nicks);
							LoadUserContext.getInstance().insertOrReplaceUserInfos(user);
						} else if (type == 2) {
							String sexs = map.get("sex");
							BrametraApplication.getmInstances().setSex(sexs);
							sex.setText(sexs);
						} else if (type == 3) {
							String skill = map.get("skills");
							BrametraApplication.getmInstances().setSkills(skill);
							skills.setText(skill);
						} else if (type == 4) {
							String produces = map.get("produce");
							BrametraApplication.getmInstances().setProduce(produces);
							produce_message.setText(produces);
						}
						// Both dialogs close here, on a refused edit and in onFailure.
						dialog.dismiss();
						progressDialog.dismiss();
					} else {
						dialog.dismiss();
						progressDialog.dismiss();
						// A reply other than "0" closes both dialogs and leaves the stored values
						// unchanged.
						Toast.makeText(Person_Message.this, "修改失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// Network or HTTP failures close both dialogs with no message to the user, and the
				// old values stay.
				dialog.dismiss();
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dialog.dismiss();
				progressDialog.dismiss();
			}

		});
	}

}
