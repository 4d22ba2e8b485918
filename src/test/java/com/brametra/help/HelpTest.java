/*
 * Robolectric tests that drive the help screens against a live test server. Each test seeds data
 * with direct server posts, logs in, starts activities by hand and waits on view state or server
 * replies. The private helpers resolve a member id, store a small JPEG on the storage host and
 * build a wait condition for an image view gaining a drawable. Tests that need a failing request
 * swap a static endpoint in Connection and restore it in finally, so only the calls inside the try
 * see the bad address.
 */
package com.brametra.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.brametra.AppCase;
import com.brametra.address.AddLocationActivity;
import com.brametra.app.MainActivity;
import com.brametra.app.R;
import com.brametra.property.Photo_1;
import com.brametra.tools.Connection;
import com.brametra.tools.MD5;
import com.brametra.tools.XListView;

public class HelpTest extends AppCase {

	/**
	 * Logs in through the server with the MD5 of the shared test password, so it works only for
	 * accounts created with "secret1"; the id is read from the reply's datasource object.
	 */
	private static String idOf(String phone) throws Exception {
		return post("/member/login.do", "username", phone, "passward", MD5.achieveMD5("secret1"))
				.getJSONObject("datasource").getString("id");
	}

	/** A small JPEG stored on the storage host; returns its key. */
	private static String upload() throws Exception {
		// Naming the key after a fresh phone value gives each upload its own name on the storage
		// host.
		String key = newPhone() + ".JPEG";
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Compressing a blank 40x30 bitmap at quality 90 yields real JPEG bytes without touching
		// the file system.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		store(key, jpeg.toByteArray());
		return key;
	}

	/**
	 * Turns true once the view has any drawable, which is how these tests tell that a picture
	 * finished loading.
	 */
	private static Callable<Boolean> shows(final ImageView image) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() != null;
			}
		};
	}

	// Nearby help: HelpFragment, HelpDetailsActivity, LookPhotoActivity
	@Test
	public void nearbyHelpOpensDetailsAndPhoto() throws Exception {
		String owner = account("secret1", "张阿姨");
		// a spot of its own, so that this help is the nearest
		String lat = "-" + Integer.parseInt(owner.substring(7)) / 200.0;
		// The latitude is derived from the phone: if its characters from index 7 on are 1234, then
		// 1234 / 200.0 gives "-6.17". The app position is set to the same string below, so this
		// help sits at the user's own spot.
		post("/help/sendHelp.do", "userid", idOf(owner), "title", "找猫", "contents", "橘猫走丢了", "picture", upload(),
				"lat", lat, "lng", "10", "address", "幸福小区", "type", "0", "city", "成都市");
		login(account("secret1", "我"), "secret1");
		// The app position must be set before MainActivity starts, so the nearby list is requested
		// for that spot.
		app().setLat(lat);
		app().setLng("10");
		MainActivity main = start(MainActivity.class);
		click(main, R.id.main_two);
		final ListView list = (ListView) main.findViewById(R.id.help_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() > 2;
			}
		});
		// Position 1 is expected to be the help posted at the user's spot; the click must start
		// HelpDetailsActivity, whose intent is taken from next(main) and started by hand.
		assertTrue(list.performItemClick(null, 1, 1));
		final HelpDetailsActivity details = start(HelpDetailsActivity.class, next(main));
		waitFor(shows((ImageView) details.findViewById(R.id.sjdis)));
		assertEquals("张阿姨", text(details.findViewById(R.id.nhd)));
		assertEquals("找猫", text(details.findViewById(R.id.titles)));
		assertEquals("橘猫走丢了", text(details.findViewById(R.id.jiahi)));
		assertEquals("幸福小区", text(details.findViewById(R.id.nagexiao)));
		// Tapping the picture must start LookPhotoActivity, which has to load the same image into
		// its own view.
		click(details, R.id.sjdis);
		LookPhotoActivity photo = start(LookPhotoActivity.class, next(details));
		waitFor(shows((ImageView) photo.findViewById(R.id.guolaiba)));
	}

	// Ask for help: SendHelp with the place (AddLocationActivity) and a photo (Qiniu, Photo_1)
	@Test
	public void sendHelpPostsTitlePlaceAndPhoto() throws Exception {
		String phone = account("secret1", "李叔");
		login(phone, "secret1");
		// The location property hands the location screen a fixed position and address; province,
		// city, district and street are expected joined, in that order, in the place label checked
		// below.
		System.setProperty("amap.location", "30.5,104.0,四川省,成都市,武侯区,天府大道,天府大道1号");
		final SendHelp send = start(SendHelp.class);
		settle();
		type(send, R.id.title, "借梯子");
		type(send, R.id.fatie_text, "换灯泡用");
		click(send, R.id.sjdsjd);
		// The place screen is started for result, so its request is captured here and answered by
		// hand further down.
		ShadowActivity.IntentForResult place = shadowOf(send).getNextStartedActivityForResult();
		final AddLocationActivity location = start(AddLocationActivity.class, place.intent);
		settle();
		// Cleared once the location screen has settled, so no later test picks up this position.
		System.clearProperty("amap.location");
		click(location, R.id.location_sure);
		// Delivers the location screen's result code and intent back to SendHelp, as if the picker
		// had returned on its own.
		shadowOf(send).receiveResult(place.intent, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
		assertEquals("四川省成都市武侯区天府大道", text(send.findViewById(R.id.dkjd)));
		click(send, R.id.jia_img);
		takePhoto(send);
		click(send, R.id.img);
		// With a photo taken, tapping the thumbnail must open Photo_1 for preview.
		assertEquals(Photo_1.class.getName(), next(send).getComponent().getClassName());
		click(send, R.id.butt_fatie);
		// SendHelp finishing is taken as the sign that the post went through.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return send.isFinishing();
			}
		});
		// The account is new, so the first entry of its help list can only be the help just
		// posted.
		final JSONObject help = post("/help/getMyHelp.do", "userid", app().getId(), "page", "1")
				.getJSONArray("datasource").getJSONObject(0);
		assertEquals("借梯子", help.getString("titles"));
		assertEquals("四川省成都市武侯区天府大道", help.getString("address"));
		assertEquals("30.5", help.getString("lat"));
		// The picture key may become reachable only after the post, so the test polls until
		// served() confirms the storage host returns it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return served(help.getString("picture"));
			}
		});
	}

	// Ask for help: a photo that fails to upload (no upload token) posts nothing and says so
	@Test
	public void sendHelpPostsNothingWhenThePhotoFailsToUpload() throws Exception {
		login(account("secret1", "李叔"), "secret1");
		String good = Connection.UPLOAD;
		// UPLOAD points at a dead endpoint only while SendHelp starts, so it gets no upload token;
		// every later request uses the real address again.
		Connection.UPLOAD = SERVER + "/nothing.do?";
		SendHelp send;
		try {
			send = start(SendHelp.class);
			settle();
		} finally {
			Connection.UPLOAD = good;
		}
		type(send, R.id.title, "借梯子");
		type(send, R.id.fatie_text, "换灯泡用");
		System.setProperty("amap.location", "30.5,104.0,四川省,成都市,武侯区,天府大道,天府大道1号");
		click(send, R.id.sjdsjd);
		ShadowActivity.IntentForResult place = shadowOf(send).getNextStartedActivityForResult();
		AddLocationActivity location = start(AddLocationActivity.class, place.intent);
		settle();
		System.clearProperty("amap.location");
		click(location, R.id.location_sure);
		shadowOf(send).receiveResult(place.intent, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
		click(send, R.id.jia_img);
		takePhoto(send);
		click(send, R.id.butt_fatie);
		// Without a token the upload fails: the page must stay open and the server must hold no
		// help for this user.
		waitToast("图片上传失败");
		assertFalse(send.isFinishing());
		assertEquals(0, post("/help/getMyHelp.do", "userid", app().getId(), "page", "1").getJSONArray("datasource").length());
	}

	// My help: MyHelpActivity
	@Test
	public void myHelpListsOwnHelp() throws Exception {
		String phone = account("secret1", "王姐");
		// Posted straight to the server before login and with no picture, so MyHelpActivity finds
		// it on its first load.
		post("/help/sendHelp.do", "userid", idOf(phone), "title", "收快递", "contents", "帮忙代收", "lat", "1", "lng", "1",
				"address", "和平小区", "type", "1", "city", "成都市");
		login(phone, "secret1");
		ListView list = (ListView) start(MyHelpActivity.class).findViewById(R.id.xlistView);
		waitRows(list, 1);
		assertTrue(texts(list).contains("收快递"));
	}

	// HelpDetailsActivity started without "helpId" (as Help_me does) stays empty and does not crash
	@Test
	public void detailsWithoutHelpIdStayEmpty() throws Exception {
		// Started with no extras, so there is no helpId; the name and title views must stay empty
		// and the activity must not crash.
		HelpDetailsActivity details = start(HelpDetailsActivity.class);
		settle();
		assertEquals("", text(details.findViewById(R.id.nhd)));
		assertEquals("", text(details.findViewById(R.id.titles)));
	}

	/** Logs in a new user with n helps titled "1".."n" (the first with a picture) and opens MyHelpActivity. */
	private static XListView myHelps(int n) throws Exception {
		String phone = account("secret1", "赵哥");
		String id = idOf(phone);
		for (int i = 1; i <= n; i++) {
			// Only help 1 carries a picture key; the rest send an empty one.
			post("/help/sendHelp.do", "userid", id, "title", "" + i, "contents", "帮忙", "picture", i == 1 ? upload() : "",
					"lat", "1", "lng", "1", "address", "和平小区", "type", "1", "city", "成都市");
		}
		login(phone, "secret1");
		XListView list = (XListView) start(MyHelpActivity.class).findViewById(R.id.xlistView);
		// A page holds at most 10 rows, so for 25 helps the wait is for 10.
		waitRows(list, Math.min(n, 10));
		return list;
	}

	// My help: a reused row of a help without a picture shows none
	@Test
	public void myHelpRowWithoutPictureShowsNone() throws Exception {
		XListView list = myHelps(2);
		// Helps are listed newest first, so row 2 is help "1", the one with a picture.
		View row = item(list, 2);
		waitFor(shows((ImageView) row.findViewById(R.id.meilide)));
		// Rebinding that same row view for adapter position 1, the help without a picture, must
		// clear the old drawable.
		list.getAdapter().getView(1, row, list);
		assertNull(((ImageView) row.findViewById(R.id.meilide)).getDrawable());
	}

	// My help: load-more or refresh while a page is on its way, or after a failed load-more, skips no page
	@Test
	public void myHelpPagesInOrderWhileBusyOrFailing() throws Exception {
		XListView list = myHelps(25);
		// pull gives the list's pull listener, so pages can be requested directly without
		// gestures.
		XListView.IXListViewListener listener = pull(list);
		// Two load-mores and a refresh fire while the first request may still be pending.
		listener.onLoadMore();
		listener.onLoadMore();
		listener.onRefresh();
		settle();
		// After settling exactly two pages must show, 10 + 10 = 20 helps; the adapter count holds
		// two extra list rows, hence the minus 2.
		assertEquals(20, list.getAdapter().getCount() - 2);
		String good = Connection.MYHELP;
		// A load-more that fails while MYHELP points nowhere must not advance the page, so the
		// next real load-more still brings the last 5 and the list reaches 25.
		Connection.MYHELP = SERVER + "/nothing.do?";
		try {
			listener.onLoadMore();
			settle();
		} finally {
			Connection.MYHELP = good;
		}
		listener.onLoadMore();
		waitRows(list, 25);
	}
}
