/*
 * Robolectric tests for community news: publishing from Property_Pushnews with or without a camera
 * picture, reading the list and its pictures in Property_news, and paging that list through
 * pending, failing and malformed replies. News belongs to the community name kept in the app, so
 * each test sets a name made unique by the phone. Some news is made by raw GET requests to the
 * submit endpoint that carry the session cookie. Connection fields are swapped only around the
 * calls meant to fail and restored in finally.
 */
package com.brametra.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.brametra.AppCase;
import com.brametra.address.Utils;
import com.brametra.app.R;
import com.brametra.tools.Connection;
import com.brametra.tools.XListView;

public class NewsTest extends AppCase {

	/** 等图片页（Pro_photo、Photo_1）显示出图片 */
	private static void waitPicture(final Activity page) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) page.findViewById(R.id.guolaiba)).getDrawable() != null;
			}
		});
	}

	// 社区新闻：Property_Pushnews 拍照（Pro_photo 预览）经七牛、PUSHNEWS 发布；Property_news 经 HUOQUNEWS 列出，图开 Photo_1
	@Test
	public void publishAndReadCommunityNews() throws Exception {
		String phone = account("secret1", "物业");
		login(phone, "secret1");
		// 选过小区后应用里存的小区名（AdressActivity 所存）
		app().setCommunityName("新闻小区" + phone);
		Property_news news = start(Property_news.class);
		click(news, R.id.img_scan);
		final Property_Pushnews push = start(Property_Pushnews.class, next(news));
		settle();
		click(push, R.id.tianjia);
		// A MediaScanner provider is registered under the media store authority before the camera
		// is chosen, so the photo path has a media store to call.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.paizhao).performClick());
		// 相机：照片写到拍照意图指定的文件，答 RESULT_OK
		ShadowActivity.IntentForResult camera = shadowOf(push).getNextStartedActivityForResult();
		// The camera intent names its output file in EXTRA_OUTPUT; the test writes a JPEG there
		// and answers RESULT_OK with no data intent.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream file = new FileOutputStream(out.getPath());
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
		file.close();
		shadowOf(push).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// Tapping the preview opens Pro_photo, which must load the photo just taken.
		assertTrue(push.findViewById(R.id.suibianba).performClick());
		waitPicture(start(Pro_photo.class, next(push)));
		type(push, R.id.xinwen_biaoti, "停水通知");
		type(push, R.id.xinwen_neirong, "明天上午停水");
		click(push, R.id.tijiaoxinwen);
		waitToast("发布成功");
		assertTrue(push.isFinishing());

		Property_news again = start(Property_news.class);
		XListView list = (XListView) again.findViewById(R.id.list);
		waitRows(list, 1);
		View row = item(list, 1);
		assertEquals("停水通知", text(row.findViewById(R.id.title2)));
		assertEquals("明天上午停水", text(row.findViewById(R.id.xinwenni)));
		assertTrue(row.findViewById(R.id.imgag_).performClick());
		Intent photo = next(again);
		// The picture URL travels in the qiang extra; it is polled until the storage host serves
		// it, and only then is Photo_1 started.
		final String picture = photo.getStringExtra("qiang");
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return served(picture);
			}
		});
		waitPicture(start(Photo_1.class, photo));

		// 没图的新闻用回收的行时，不显示别条的图
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "/property/submitnews.do?title=" + URLEncoder.encode("无图", "UTF-8") + "&communityname="
				+ URLEncoder.encode(app().getCommunityName(), "UTF-8")).openConnection();
		// The session cookie makes this submit count as logged in; this news has a title and no
		// picture.
		c.setRequestProperty("Cookie", Utils.loadCookie(app()));
		assertEquals(200, c.getResponseCode());
		XListView both = (XListView) start(Property_news.class).findViewById(R.id.list);
		waitRows(both, 2);
		// The list is newest first, so row 2 is the news with a picture and row 1 the later one
		// without.
		View reused = item(both, 2);
		final ImageView shown = (ImageView) reused.findViewById(R.id.imgag_);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown.getDrawable() != null;
			}
		});
		// Rebinding row 2's view for adapter position 1 must clear the drawable left from the
		// other news.
		both.getAdapter().getView(1, reused, both);
		assertNull(shown.getDrawable());
	}

	// 未登录的应答：没有会话 cookie 时 PUSHNEWS 答 "1"，应用提示"请登录"，页面不关
	@Test
	public void publishingNewsWithoutLoggingInAsksToLogIn() throws Exception {
		Property_Pushnews push = start(Property_Pushnews.class);
		type(push, R.id.xinwen_biaoti, "停电通知");
		type(push, R.id.xinwen_neirong, "今晚停电");
		click(push, R.id.tijiaoxinwen);
		waitToast("请登录");
		assertFalse(push.isFinishing());
	}

	/** 在 Property_Pushnews 里点拍照，相机答 result（RESULT_OK 时照片已写好） */
	private static void camera(Property_Pushnews push, int result) throws Exception {
		click(push, R.id.tianjia);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.paizhao).performClick());
		ShadowActivity.IntentForResult camera = shadowOf(push).getNextStartedActivityForResult();
		// Only a RESULT_OK answer gets a photo file written; any other code answers with nothing
		// written.
		if (result == Activity.RESULT_OK) {
			FileOutputStream file = new FileOutputStream(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
			file.close();
		}
		shadowOf(push).receiveResult(camera.intent, result, null);
	}

	private static JSONArray newsOf(String community) throws Exception {
		// Reads the first page of a community's news straight from the server.
		return post("/property/gainnews.do", "communityname", community, "page", "1").getJSONArray("datasource");
	}

	// 图可不选：打开相机又取消，新闻不带图发出
	@Test
	public void cancelledCameraPostsNewsWithoutPicture() throws Exception {
		login(account("secret1", "物业"), "secret1");
		app().setCommunityName("无图小区" + app().getUsername());
		Property_Pushnews push = start(Property_Pushnews.class);
		settle();
		// The camera is opened and then cancelled, so no picture is attached and the server stores
		// pictures as null.
		camera(push, Activity.RESULT_CANCELED);
		type(push, R.id.xinwen_biaoti, "停气通知");
		type(push, R.id.xinwen_neirong, "周五停气");
		click(push, R.id.tijiaoxinwen);
		waitToast("发布成功");
		assertTrue(newsOf(app().getCommunityName()).getJSONObject(0).isNull("pictures"));
	}

	// 图没传上：上传凭证没取到时拍照发布，提示"图片上传失败"，新闻不发、页面不关
	@Test
	public void newsIsNotPostedWhenItsPictureFailsToUpload() throws Exception {
		login(account("secret1", "物业"), "secret1");
		app().setCommunityName("传图小区" + app().getUsername());
		String good = Connection.UPLOAD;
		// The dead UPLOAD endpoint is in place only while the page starts, so the page has no
		// token when the photo is sent.
		Connection.UPLOAD = SERVER + "/nothing.do?";
		Property_Pushnews push;
		try {
			push = start(Property_Pushnews.class);
			settle();
		} finally {
			Connection.UPLOAD = good;
		}
		camera(push, Activity.RESULT_OK);
		type(push, R.id.xinwen_biaoti, "停气通知");
		type(push, R.id.xinwen_neirong, "周五停气");
		click(push, R.id.tijiaoxinwen);
		waitToast("图片上传失败");
		assertFalse(push.isFinishing());
		// The failed upload must stop the post, leaving the community with no news.
		assertEquals(0, newsOf(app().getCommunityName()).length());
	}

	// 翻页：答得不对后仍能刷新；请求未回时再上拉、下拉，不丢页、不跳页
	@Test
	public void newsListPagesInOrderWhileBusy() throws Exception {
		login(account("secret1", "物业"), "secret1");
		app().setCommunityName("翻页小区" + app().getUsername());
		// 25 news titled 1 to 25 make two full pages of 10 and a last page of 5.
		for (int n = 1; n <= 25; n++) {
			HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "/property/submitnews.do?title=" + n
					+ "&communityname=" + URLEncoder.encode(app().getCommunityName(), "UTF-8")).openConnection();
			c.setRequestProperty("Cookie", Utils.loadCookie(app()));
			assertEquals(200, c.getResponseCode());
		}
		String good = Connection.HUOQUNEWS;
		// 答的 datasource 不是列表
		Connection.HUOQUNEWS = Connection.UPLOAD + "?";
		Property_news news;
		try {
			news = start(Property_news.class);
			settle();
		} finally {
			Connection.HUOQUNEWS = good;
		}
		XListView list = (XListView) news.findViewById(R.id.list);
		XListView.IXListViewListener listener = pull(list);
		// 答里有一条读不成新闻的
		String key = newPhone() + ".json";
		store(key, "{\"message\":\"0\",\"datasource\":[1]}".getBytes("UTF-8"));
		// For one refresh the list endpoint serves the stored JSON file from the server's files
		// path; the refresh after restoring it must still fill the first 10 rows.
		Connection.HUOQUNEWS = SERVER.replace("/inface", "/files/") + key + "?";
		try {
			listener.onRefresh();
			settle();
		} finally {
			Connection.HUOQUNEWS = good;
		}
		listener.onRefresh();
		waitRows(list, 10);
		// Two load-mores and a refresh fire while a request may still be pending.
		listener.onLoadMore();
		listener.onLoadMore();
		listener.onRefresh();
		settle();
		// Exactly two pages must show, 20 news after taking off the two extra list rows, newest
		// first with "25" on top.
		assertEquals(20, list.getAdapter().getCount() - 2);
		assertEquals("25", text(item(list, 1).findViewById(R.id.title2)));
		// One more load-more must bring the last 5, for all 25.
		listener.onLoadMore();
		waitRows(list, 25);
	}
}
