/*
 * Lets a logged-in user post a help request with a title, content, address, type and optional
 * picture. The address comes back from AddLocationActivity as an ADDAddressDetails. The picture
 * comes from the camera or gallery through the photoPopWindow chooser, and onActivityResult
 * resizes it and saves it to pic_addr. A token fetched at start is used to upload that picture to
 * Qiniu storage. sendHelp uploads first when needed, and upLoadPic calls sendHelp again on
 * success, so the form is posted once with picture_name set; type is 0 or 1 from the radio group.
 */
package com.brametra.help;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brametra.address.AddLocationActivity;
import com.brametra.address.AdressActivity;
import com.brametra.app.BrametraApplication;
import com.brametra.app.R;
import com.brametra.diyview.ProgressDia;
import com.brametra.myclass.ADDAddressDetails;
import com.brametra.property.Photo_1;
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
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *这个活动类用于发布求助信息
 */
public class SendHelp extends Activity implements View.OnClickListener{
	private RadioButton back;
	private EditText title;
	private EditText contents;
	//图片
	private ImageView tianjia;
	private ImageView picture;
	//切换
	private TextView qiehuan;
	//地址
	private TextView address_tv;
	private LinearLayout address_ll;
	//单选按钮
	private RadioGroup radioGroup;
	//发布按钮
	private Button sendHelp;
	//标记
	private int type =0;
	//提示加载窗口
	private ProgressDia dia;
	//图片地址
	private String pic_addr = "";
	//地址信息
	private ADDAddressDetails details;
	//异步请求
	private AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * gettoken fills this asynchronously from the "datasource" string. It stays empty if that
	 * request fails or the reply lacks the key, and it is passed as it is to the upload.
	 */
	private String token = "";
	/**
	 * Stays empty unless upLoadPic has run, and empties again when that upload fails or another
	 * picture is chosen; sent as the "picture" field.
	 */
	private String picture_name="";
	/**
	 * Absolute path of the camera's output file, set just before the camera starts. Request code 1
	 * reads it back, and an empty value means no capture was set up.
	 */
	private String path="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendhelpactivity);
		//判断用户是否登录
		if("".equals(BrametraApplication.getmInstances().getUsername())){
			// The screen is still built after this call. sendHelp repeats the same username check
			// before posting.
			ToastTools.NoLogin(this);
		}
		//初始化提示加载框
		dia = new ProgressDia(this);
		//初始化控件
		initView();
		// Started without waiting. upLoadPic uses whatever token holds when it runs, which may
		// still be empty.
		gettoken();
	}
	/*
	 *向服务器获取图片token
	 */
	private void gettoken() {
		client.get(Connection.UPLOAD, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// The token is the "datasource" string. On JSONException, token keeps its
					// previous value.
					token = response.getString("datasource");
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
	/*
	 *初始化控件
	 */
	private void initView() {
		//三大控件
		back = (RadioButton) findViewById(R.id.head_back);
		title = (EditText) findViewById(R.id.title);
		contents = (EditText) findViewById(R.id.fatie_text);
		//图片控件
		tianjia = (ImageView) findViewById(R.id.jia_img);
		picture = (ImageView) findViewById(R.id.img);
		//切换
		qiehuan = (TextView) findViewById(R.id.qiehuan);
		//地址
		address_tv = (TextView) findViewById(R.id.dkjd);
		address_ll = (LinearLayout) findViewById(R.id.sjdsjd);
		//单选按钮
		radioGroup = (RadioGroup) findViewById(R.id.help_radiogroup);
		//发布按钮
		sendHelp = (Button) findViewById(R.id.butt_fatie);
		
		sendHelp.setOnClickListener(this);
		back.setOnClickListener(this);
		tianjia.setOnClickListener(this);
		qiehuan.setOnClickListener(this);
		picture.setOnClickListener(this);
		address_ll.setOnClickListener(this);
		// A checked id other than these two leaves type unchanged, and with no choice it stays 0.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.city_help:
						type = 0;
						break;
					case R.id.safe_notice:
						type = 1;
						break;
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.jia_img:
			// The popup shows itself in its constructor, anchored to the bottom of the given
			// view's window, so no reference is kept.
			new photoPopWindow(this,tianjia);
			break;
		case R.id.butt_fatie:
			sendHelp();
			break;
		case R.id.sjdsjd:
			Intent i = new Intent(this,AddLocationActivity.class);
			// AdressActivity.MESSAGE_OK serves as the request code, and onActivityResult matches
			// it to read the chosen location.
			startActivityForResult(i, AdressActivity.MESSAGE_OK);
			break;
		case R.id.qiehuan:
			// The switch text reopens the same chooser so the current picture can be replaced.
			new photoPopWindow(this,qiehuan);
			break;
		case R.id.img:
			// The preview opens only after a picture has been saved; before that pic_addr is
			// empty.
			if(!"".equals(pic_addr)){
				Intent ii = new Intent(this,Photo_1.class);
				ii.putExtra("qiang", pic_addr);
				startActivity(ii);
			}
			break;
		}
	}
	/*
	 *发布求助信息
	 */
	private void sendHelp() {
		// Posting requires a non-empty username. Without one, only NoLogin is called.
		if("".equals(BrametraApplication.getmInstances().getUsername())){
			ToastTools.NoLogin(this);
		}else{
			String titles = title.getText().toString();
			String content = contents.getText().toString();
			String addr = address_tv.getText().toString();
			// Fields that hold only whitespace count as empty. The address text is the one
			// onActivityResult set from the chosen location.
			if("".equals(titles.trim()) || "".equals(content.trim()) || "".equals(addr.trim())){
				Toast.makeText(this, "各项不能为空！", Toast.LENGTH_SHORT).show();
			}else{
				// The dialog stays up across both the picture upload and the post, and each ending
				// path of the two cancels it.
				dia.show();
				// A picture not yet uploaded is uploaded first, and the post waits: once the
				// picture is stored, upLoadPic calls sendHelp again, and picture_name names it.
				if(!"".equals(pic_addr)&&"".equals(picture_name)){
					upLoadPic();
					return;
				}
				HashMap<String,String> map = new HashMap<String ,String>();
				map.put("title", titles);
				map.put("contents", content);
				// Empty when no picture was chosen; otherwise it is the key under which upLoadPic
				// stored the picture.
				map.put("picture", picture_name);
				// lat, lng and city come from details, which only onActivityResult sets, from the
				// AddLocationActivity result.
				map.put("lat", details.getLat()+"");
				map.put("lng", details.getLng()+"");
				map.put("address", addr);
				map.put("userid", BrametraApplication.getmInstances().getId());
				map.put("type", type+"");
				map.put("city", details.getCity());
				RequestParams params = new RequestParams(map);
				client.post(Connection.SENDHELP, params, new JsonHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							String message = response.getString("message");
							// Only message "0" closes the screen. Any other reply leaves the form
							// open for another try.
							if("0".equals(message)){
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.e("", response.toString());
						dia.cancel();
						super.onSuccess(statusCode, headers, response);
					}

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
				});
			}
		}
	}
	/*
	 *向七牛上传图片
	 */
	private void upLoadPic() {
		UploadManager manager = new UploadManager();
		// The key is the username from its seventh character on, plus the current milliseconds and
		// ".JPEG"; e.g. "abcdef123" at millis 5 gives "1235.JPEG". It is set before the upload
		// completes so the sendHelp call made on success skips the upload branch.
		picture_name = BrametraApplication.getmInstances().getUsername().substring(6)+System.currentTimeMillis()+".JPEG";
		// The help is posted only once the picture is stored. A failed upload, e.g. with the token
		// still empty, posts nothing and says so.
		manager.put(pic_addr, picture_name, token, new UpCompletionHandler(){

			@Override
			public void complete(String key, ResponseInfo info,
					JSONObject response) {
				// On success sendHelp runs again, reading the form fields afresh, and goes
				// straight to the post because picture_name is now non-empty.
				if(info.isOK()){
					sendHelp();
				}else{
					picture_name = "";
					dia.cancel();
					Toast.makeText(SendHelp.this, "图片上传失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, null);
	}
	/*
	 *获取返回值（地址、图片）
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The location request is checked first. A MESSAGE_Fail result returns before the picture
		// cases are looked at.
		if(requestCode == AdressActivity.MESSAGE_OK){
			if(resultCode == AdressActivity.MESSAGE_Fail){
				return;
			}else{
				// The location arrives as a Serializable under "location". Its toString fills the
				// address field that sendHelp reads and checks.
				details = (ADDAddressDetails) data.getExtras().getSerializable("location");
				address_tv.setText(details.toString());
				Log.e("", details.toString());
			}
		}
		// Picture results are handled only on RESULT_OK, so a cancelled camera or gallery changes
		// nothing. Code 1 is the camera and code 2 is the gallery.
		if(resultCode == RESULT_OK){
		    switch (requestCode) {
		    case 2:
		    	// For a gallery pick, the content Uri is resolved to a file path through the
		    	// MediaStore DATA column of the first row.
		    	Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();
				try {
					// FileUtils resizes the image and saves it under a millisecond name. pic_addr
					// becomes the saved path, and picture_name is cleared so the new picture is
					// uploaded at the next post.
					Bitmap bitmap = FileUtils.revitionImageSize(picturePath);
					pic_addr = FileUtils.saveBitmap(bitmap, System.currentTimeMillis()+"");
					picture_name = "";
					// Once a picture exists, the add icon hides and the preview and switch text
					// appear.
					tianjia.setVisibility(View.GONE);
					picture.setVisibility(View.VISIBLE);
					qiehuan.setVisibility(View.VISIBLE);
					picture.setImageBitmap(bitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
		    	break;
			case 1:
				// For a camera result, path is the file the popup told the camera to write. If it
				// is empty, no capture was set up and nothing is loaded.
				if("".equals(path)){
					Toast.makeText(SendHelp.this, "手机缓存不足，请在相册中添加！", Toast.LENGTH_SHORT).show();
					return;
				}else{
					try {
						Bitmap bit = FileUtils.revitionImageSize(path);
						pic_addr = FileUtils.saveBitmap(bit, System.currentTimeMillis()+"");
					    picture_name = "";
					    tianjia.setVisibility(View.GONE);
						picture.setVisibility(View.VISIBLE);
						qiehuan.setVisibility(View.VISIBLE);
						picture.setImageBitmap(bit);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
                break;
			}
		    super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/*
	 *弹窗
	 */
	public class photoPopWindow extends PopupWindow{
		/**
		 * Builds the camera, gallery and cancel chooser from item_popupwindows at full width and
		 * wrapped height, hides its title and shows it at once at the bottom of parent's window;
		 * each button dismisses it.
		 */
		public photoPopWindow(Context context,View parent){
			super();
			View view = View.inflate(context,R.layout.item_popupwindows,null);
			Button takeCamera = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView lines = (TextView) view.findViewById(R.id.lines);
			title.setVisibility(View.GONE);
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.WRAP_CONTENT);
			setAnimationStyle(R.style.anim_popup_dir);
			// Focusable so that the popup receives key input such as back.
			setFocusable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			takeCamera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		            // The camera is told to write to a new millisecond-named jpg under
		            // FileUtils.PICTUREADDR, and the folder is created first if it is missing.
		            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		            File folder = new File(FileUtils.PICTUREADDR);
		            if (!folder.exists()) {
		                folder.mkdirs();
		            }
		            File file = new File(FileUtils.PICTUREADDR,System.currentTimeMillis()+".jpg");
		            Uri mOutPutFileUri = Uri.fromFile(file);
		            intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
		            // path must be set before the camera starts, because the result for code 1 is
		            // read from this file and not from the returned intent.
		            path = file.getAbsolutePath();
		            startActivityForResult(intent,1);
					dismiss();
				}
			});
			photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		            // The gallery result under code 2 carries the picked image's Uri in its data,
		            // which onActivityResult resolves to a path.
		            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);                
		            startActivityForResult(i,2);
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
