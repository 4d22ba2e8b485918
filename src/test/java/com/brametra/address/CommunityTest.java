/*
 * Tests choosing and creating a home community in AdressActivity against the test backend. Each
 * test registers and logs in a fresh phone number, publishes a device location unique to that
 * number through the amap.location property, and checks the app's stored state and the backend's
 * answers. Some tests point Connection.RETUNCOMMUNITY elsewhere to force an odd answer or a failed
 * request, restoring it in finally. The @After hook clears the location property so it does not
 * reach the next test.
 */
package com.brametra.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.amap.api.location.AMapLocationClient;
import com.brametra.AppCase;
import com.brametra.app.R;
import com.brametra.tools.Connection;
import com.brametra.tools.XListView;

public class CommunityTest extends AppCase {

	@After
	public void noFix() {
		// Runs after failed tests as well, so no test inherits an earlier test's place.
		System.clearProperty("amap.location");
	}

	/** 定位设备报告的位置：每个测试一处，坐标与城市都不和别的测试重 */
	private static String[] fix(String phone) {
		// Built from the digits after "138": phone 13800012345 gives lat 30.00012345 and lng
		// 104.00012345.
		String lat = "30." + phone.substring(3), lng = "104." + phone.substring(3);
		String city = "市" + phone;
		// Comma-separated in this order: lat, lng, province, city, district, street, full address.
		System.setProperty("amap.location", lat + "," + lng + ",四川省," + city + ",武侯区,一环路,四川省" + city + "武侯区一环路");
		return new String[] { lat, lng, city };
	}

	/** 用登录得到的会话在此处建一个小区（ADDCOMMUNITY 要会话 cookie） */
	private static void community(String name, String[] here) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "/communtiy/communit.do").openConnection();
		c.setDoOutput(true);
		// Sends the session cookie saved by login, so login must come first.
		c.setRequestProperty("Cookie", Utils.loadCookie(app()));
		OutputStream out = c.getOutputStream();
		out.write(("communityName=" + URLEncoder.encode(name, "UTF-8") + "&lat=" + here[0] + "&lng=" + here[1]
				+ "&city=" + URLEncoder.encode(here[2], "UTF-8")).getBytes("UTF-8"));
		out.close();
		// Only the status is checked; the body is not read.
		assertEquals(200, c.getResponseCode());
	}

	/** 附近（lat, lng）的第一个小区 */
	private static String nearest(String lat, String lng) throws Exception {
		// An empty result makes getJSONObject(0) throw, failing the test.
		return post("/communtiy/searchcommunint.do", "lat", lat, "lng", lng, "page", "1", "minlis", "1")
				.getJSONArray("datasource").getJSONObject(0).getString("communityName");
	}

	/** 住在小区 name 的人 */
	private static JSONArray residents(String name) throws Exception {
		// Tests take entry 0 and expect the logged-in user as the only resident.
		return post("/person/searchCommitPerson.do", "address", name, "page", "1").getJSONArray("datasource");
	}

	/** AdressActivity 的添加小区：AddLocationActivity 定位并确定，再在对话框里填小区名并确定 */
	private static AdressActivity addCommunity(String name) throws Exception {
		// Opens AddLocationActivity with the exact intent AdressActivity asked for, then passes
		// its result back by hand with receiveResult.
		AdressActivity adress = start(AdressActivity.class);
		click(adress, R.id.add_address);
		ShadowActivity.IntentForResult request = shadowOf(adress).getNextStartedActivityForResult();
		final AddLocationActivity location = start(AddLocationActivity.class, request.intent);
		// Done when the address shown ends with the street set by fix, i.e. the location has
		// arrived.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(location.findViewById(R.id.location_address)).endsWith("一环路");
			}
		});
		click(location, R.id.location_sure);
		shadowOf(adress).receiveResult(request.intent, shadowOf(location).getResultCode(),
				shadowOf(location).getResultIntent());
		// The newest dialog is the name dialog opened by the result; the caller chooses whether to
		// wait for finishing or a toast.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.add_edit)).setText(name);
		assertTrue(dialog.findViewById(R.id.add_sure).performClick());
		return adress;
	}

	private static void waitFinishing(final AdressActivity adress) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return adress.isFinishing();
			}
		});
	}

	// 选小区：AdressActivity 定位后经 RETUNCOMMUNITY 列出附近小区，点一行经 UPDATEADDRESS 存为住址
	@Test
	public void pickACommunity() throws Exception {
		String phone = account("secret1", "住户");
		login(phone, "secret1");
		String[] here = fix(phone);
		String name = "小区" + phone;
		// Created at the same spot, so it should be the first row in the nearby list.
		community(name, here);
		AdressActivity adress = start(AdressActivity.class);
		final XListView list = (XListView) adress.findViewById(R.id.surrounding_com);
		// More than 2 adapter items means at least one row besides header and footer.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 2;
			}
		});
		// Position 1 is the first data row; 0 is the header.
		View row = item(list, 1);
		assertEquals(name, text(row.findViewById(R.id.community_name)));
		assertTrue(list.performItemClick(row, 1, 0));
		waitFinishing(adress);
		assertEquals(name, app().getCommunityName());
		assertEquals(here[2], app().getCity());
		// The user appears as a resident, so the address update reached the backend.
		assertEquals(phone, residents(name).getJSONObject(0).getString("username"));
	}

	// 加小区：add_address → AddLocationActivity → 对话框，经 ADDCOMMUNITY 与 UPDATEADDRESS 存为住址
	@Test
	public void addACommunity() throws Exception {
		String phone = account("secret1", "新住户");
		login(phone, "secret1");
		String[] here = fix(phone);
		String name = "新小区" + phone;
		waitFinishing(addCommunity(name));
		assertEquals(name, app().getCommunityName());
		assertEquals(here[2], app().getCity());
		// A non-empty id shows the created community's id was stored.
		assertFalse("".equals(app().getCommunityid()));
		assertEquals(name, nearest(here[0], here[1]));
		assertEquals(phone, residents(name).getJSONObject(0).getString("username"));
	}

	// 未登录的应答：会话失效时 ADDCOMMUNITY 答 "1"，应用提示登录，住址不变
	@Test
	public void addingACommunityWithoutASessionAsksToLogIn() throws Exception {
		String phone = account("secret1", "过期");
		login(phone, "secret1");
		// A session the backend does not know makes ADDCOMMUNITY answer "1".
		Utils.saveCookie(app(), new StringBuffer("JSESSIONID=expired;"));
		fix(phone);
		AdressActivity adress = addCommunity("无效小区" + phone);
		waitToast("现在还未登录，请登录！");
		// The activity stays open and the stored community name stays empty.
		assertFalse(adress.isFinishing());
		assertEquals("", app().getCommunityName());
	}

	// 附近小区分页：答非 "0" 后仍可刷新；请求未回时的加载更多与刷新、失败的一页都不丢页
	@Test
	public void nearbyCommunitiesPageByPage() throws Exception {
		String phone = account("secret1", "翻页");
		login(phone, "secret1");
		String[] here = fix(phone);
		// With pages of 10, 21 communities give two full pages and a third holding one row.
		for (int k = 0; k < 21; k++) {
			community("近" + k + "号" + phone, here);
		}
		String url = Connection.RETUNCOMMUNITY;
		// The user-info endpoint answers something other than "0"; the URL is restored even if
		// start throws.
		Connection.RETUNCOMMUNITY = SERVER + "/member/getuserinfo.do?";
		AdressActivity adress;
		try {
			adress = start(AdressActivity.class);
			settle();
		} finally {
			Connection.RETUNCOMMUNITY = url;
		}
		// The spinner must be hidden after that answer.
		assertEquals(View.GONE, adress.findViewById(R.id.zhuanquan).getVisibility());
		final XListView list = (XListView) adress.findViewById(R.id.surrounding_com);
		// The listener is read by reflection so refresh and load more can be fired directly,
		// without touch gestures.
		XListView.IXListViewListener listener = pull(list);
		listener.onRefresh();
		waitRows(list, 10);
		// Two load-mores and a refresh fire before any reply, and the list must still end at
		// exactly 20 rows.
		listener.onLoadMore();
		listener.onLoadMore();
		listener.onRefresh();
		waitRows(list, 20);
		// A path the backend does not serve makes the next page fail with the connection-error
		// toast.
		Connection.RETUNCOMMUNITY = SERVER + "/nothing.do?";
		try {
			listener.onLoadMore();
			waitToast("连接服务器失败，请稍后尝试！");
		} finally {
			Connection.RETUNCOMMUNITY = url;
		}
		// Loading again must fetch the page that failed, so row 21 becomes the community numbered
		// 20.
		listener.onLoadMore();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// More than 22 adapter items means more than 20 rows.
				return list.getAdapter().getCount() > 22;
			}
		});
		assertEquals("近20号" + phone, text(item(list, 21).findViewById(R.id.community_name)));
	}

	// 没有带省份的定位时离开页面，定位随之停止
	@Test
	public void leavingStopsLocating() throws Exception {
		ActivityController<AdressActivity> c = Robolectric.buildActivity(AdressActivity.class).setup();
		settle();
		// The client's private started flag shows whether locating is running.
		Field started = AMapLocationClient.class.getDeclaredField("started");
		started.setAccessible(true);
		assertTrue((Boolean) started.get(c.get().mLocationClient));
		// Pausing, stopping and destroying the activity must leave the client stopped.
		c.pause().stop().destroy();
		assertFalse((Boolean) started.get(c.get().mLocationClient));
	}
}
