/*
 * Robolectric tests of the city-activity screens, run against the test server through AppCase
 * helpers. Each test seeds data with direct post() calls, then drives City_ac, Activity_details,
 * City_Activity or Publish_Activity and checks both the views and what the server returns
 * afterwards. Every test builds its city from newPhone(), and any check that reads newest() or
 * counts rows relies on that city holding only the activities the same test created. Views fill
 * only after requests return, so checks that follow a load go through waitRows, waitText or
 * waitToast instead of reading views at once.
 */
package com.brametra.quanmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.brametra.AppCase;
import com.brametra.address.AddressMarketActivity;
import com.brametra.app.R;
import com.brametra.tools.Connection;
import com.brametra.tools.DateFormate;
import com.brametra.tools.XListView;

public class ActivitiesTest extends AppCase {

	/**
	 * Only owner, city, title and participant limit vary; the limit is the number the details
	 * screen shows after the slash, as in "0/5".
	 */
	private static void newActivity(String phone, String city, String title, String limit) throws Exception {
		post("/actitve/sendActitve.do", "username", phone, "title", title, "sendcontent", "不见不散", "sendaddress",
				"人民公园", "senddate", "1893456000000", "limitnum", limit, "sendcity", city, "sendprovince", "四川省",
				"lat", "30.66", "lng", "104.06");
	}

	/** 城市里最新的活动 */
	private static JSONObject newest(String city) throws Exception {
		// Takes element 0 of page 1, so callers depend on the server listing a city's activities
		// newest first; for an empty city getJSONObject(0) throws.
		return post("/actitve/getActivityByCity.do", "city", city, "page", "1").getJSONArray("datasource")
				.getJSONObject(0);
	}

	private static void join(String id, String phone) throws Exception {
		post("/actitve/joinActitve.do", "actitveid", id, "jontime", "0", "jonmember", phone);
	}

	/**
	 * Polls instead of asserting at once because Activity_details fills its views only after its
	 * detail request returns.
	 */
	private static void waitText(final Activity_details details, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(details.findViewById(id)));
			}
		});
	}

	/** City_Activity 的第 i 页（ViewPager 里的 MyActivity / Mycity_Activity）的列表 */
	private static ListView page(FragmentActivity activity, int i) {
		// The tag has the form FragmentPagerAdapter gives its page fragments, pager id then page
		// index, so index 0 is the first page; a page not yet created makes findFragmentByTag
		// return null and this throws.
		return (ListView) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.view_page_news + ":" + i).getView()
				.findViewById(R.id.list);
	}

	// 同城活动：City_ac（ACTIVITYBYCITY），行开 Activity_details（ACTIVITYDETAIL），参加（JOINACTIVITY），地图看地点
	@Test
	public void activitiesOfTheCity() throws Exception {
		String phone = account("secret1", "参加者");
		String owner = account("secret1", "发起人");
		String city = "城" + newPhone();
		newActivity(owner, city, "城市徒步", "5");
		login(phone, "secret1");
		app().setCity(city);
		City_ac ac = new City_ac();
		host(ac);
		// Rows are read from item index 1 throughout, one past the list's leading entry.
		XListView list = (XListView) ac.getView().findViewById(R.id.list);
		waitRows(list, 1);
		assertEquals("城市徒步", text(item(list, 1).findViewById(R.id.chunjie)));
		// next() picks up the intent the row click fired, and the test starts it by hand because
		// Robolectric only records started activities.
		assertTrue(list.performItemClick(item(list, 1), 1, 0));
		Activity_details details = start(Activity_details.class, next(ac.getActivity()));
		// "0/5" is joined count over the limit of five; waiting for it also proves the detail load
		// finished before the other fields are read.
		waitText(details, R.id.howmuch, "0/5");
		assertEquals("城市徒步", text(details.findViewById(R.id.activity_title)));
		assertEquals("人民公园", text(details.findViewById(R.id.details_address)));
		assertEquals("发起人", text(details.findViewById(R.id.members)));
		// After the success toast the count reads "1/5" without the screen being reloaded.
		click(details, R.id.joinActivity);
		waitToast("参加成功，敬请关注活动开始!");
		assertEquals("1/5", text(details.findViewById(R.id.howmuch)));
		click(details, R.id.address_ll);
		AddressMarketActivity map = start(AddressMarketActivity.class, next(details));
		assertEquals("活动地点", text(map.findViewById(R.id.radio_text)));
		assertEquals("30.66", map.getIntent().getStringExtra("lat"));
	}

	// 参加人数：已满的活动参加不了，提示人数已满，人数不变
	@Test
	public void aFullActivityCannotBeJoined() throws Exception {
		String phone = account("secret1", "迟到者");
		String first = account("secret1", "早到者");
		String city = "城" + newPhone();
		// A limit of "1" plus the organiser's own join fills the activity before the second user
		// opens it.
		newActivity(first, city, "小型聚会", "1");
		String id = newest(city).getString("id");
		join(id, first);
		login(phone, "secret1");
		Activity_details details = start(Activity_details.class,
				new Intent(app(), Activity_details.class).putExtra("actitveid", id));
		waitText(details, R.id.howmuch, "1/1");
		click(details, R.id.joinActivity);
		waitToast("活动人数已满！");
		assertEquals("1/1", text(details.findViewById(R.id.howmuch)));
		assertEquals("1", newest(city).getString("partnum"));
	}

	// 翻页：请求未回时的加载更多、下拉刷新不丢页、不串页；视图重建后列表不重复
	@Test
	public void cityActivitiesKeepTheirPagesWhileLoading() throws Exception {
		String owner = account("secret1", "发起人");
		String city = "城" + newPhone();
		// Eleven activities against a page size of ten give a full first page and a second page of
		// one, so a load-more that lands adds exactly one row.
		for (int i = 0; i < 11; i++) {
			newActivity(owner, city, "活动" + i, "5");
		}
		app().setCity(city);
		City_ac ac = new City_ac();
		host(ac);
		XListView list = (XListView) ac.getView().findViewById(R.id.list);
		waitRows(list, 10);
		// Refresh then load-more, both pending, must settle on the ten first-page rows; the
		// reverse order below must end with all eleven.
		pull(list).onRefresh();
		pull(list).onLoadMore();
		waitRows(list, 10);
		pull(list).onLoadMore();
		pull(list).onRefresh();
		waitRows(list, 11);
		// The rebuilt view reloads page 1; settle() lets late responses land, and the adapter
		// count, which has two entries beyond the rows, must still give ten rows rather than
		// twenty.
		remake(ac);
		waitRows(list, 10);
		settle();
		assertEquals(10, list.getAdapter().getCount() - 2);
	}

	// 参加：连不上服务器时关掉等待框
	@Test
	public void aFailedJoinClosesTheDialog() throws Exception {
		String phone = account("secret1", "断线");
		String city = "城" + newPhone();
		newActivity(phone, city, "断线聚会", "5");
		Activity_details details = start(Activity_details.class,
				new Intent(app(), Activity_details.class).putExtra("actitveid", newest(city).getString("id")));
		waitText(details, R.id.howmuch, "0/5");
		String url = Connection.JOINACTIVITY;
		try {
			// Points the static join URL at a path the server does not handle so the join fails;
			// the finally block restores it because every later test shares the field.
			Connection.JOINACTIVITY = SERVER + "/nothing.do?";
			click(details, R.id.joinActivity);
			settle();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			Connection.JOINACTIVITY = url;
		}
	}

	// 发布活动：City_Activity 的编辑按钮打开 Publish_Activity，经 SENDACTIVITY 发布
	@Test
	public void publishAnActivity() throws Exception {
		String phone = account("secret1", "组织者");
		login(phone, "secret1");
		String city = "城" + newPhone();
		// 选过小区后应用里存的位置（AdressActivity 所存）
		app().setCity(city);
		app().setProvince("四川省");
		app().setLat("30.66");
		app().setLng("104.06");
		City_Activity mine = start(City_Activity.class);
		click(mine, R.id.img_editoe);
		Publish_Activity publish = start(Publish_Activity.class, next(mine));
		type(publish, R.id.publish_title, "读书会");
		type(publish, R.id.publish_content, "一起读书");
		type(publish, R.id.publish_address, "图书馆");
		type(publish, R.id.publish_date, "2030-05-01 09:00");
		type(publish, R.id.publish_limit, "20");
		click(publish, R.id.publish_send);
		waitToast("发布成功");
		assertTrue(publish.isFinishing());
		// newest(city) finds the activity only if it was published under the city stored in the
		// app above.
		JSONObject act = newest(city);
		assertEquals("读书会", act.getString("title"));
		assertEquals("图书馆", act.getString("sendaddress"));
		assertEquals("20", act.getString("limitnum"));
		assertEquals(phone, act.getString("sendmember"));
		// The stored senddate, passed through DateFormate.dateFormate, must give back exactly the
		// text typed into publish_date.
		assertEquals("2030-05-01 09:00", DateFormate.dateFormate(act.getString("senddate")));
	}

	// 我的活动：City_Activity 第 1 页 MyActivity 列我参加的（type 0），第 2 页 Mycity_Activity 列我发起的
	@Test
	public void myActivities() throws Exception {
		String phone = account("secret1", "我");
		String other = account("secret1", "他");
		String city = "城" + newPhone();
		newActivity(phone, city, "我发起的", "9");
		newActivity(other, city, "我参加的", "9");
		// newest(city) here is the other user's activity, created second, so this user joins only
		// that one and owns only the first.
		join(newest(city).getString("id"), phone);
		login(phone, "secret1");
		City_Activity mine = start(City_Activity.class);
		ListView joined = page(mine, 0);
		ListView own = page(mine, 1);
		waitRows(joined, 1);
		waitRows(own, 1);
		assertEquals("我参加的", text(item(joined, 1).findViewById(R.id.chunjie)));
		assertEquals("我发起的", text(item(own, 1).findViewById(R.id.chunjie)));
	}

	// 翻页：我参加的、我发起的两页同上
	@Test
	public void myActivitiesKeepTheirPagesWhileLoading() throws Exception {
		String phone = account("secret1", "我");
		String other = account("secret1", "他");
		String city = "城" + newPhone();
		for (int i = 0; i < 11; i++) {
			newActivity(phone, city, "我发起的", "9");
			newActivity(other, city, "我参加的", "9");
			// Each round creates one own and one other activity and joins the latter, so both
			// pages end with eleven rows, one more than a page.
			join(newest(city).getString("id"), phone);
		}
		login(phone, "secret1");
		City_Activity mine = start(City_Activity.class);
		XListView[] lists = { (XListView) page(mine, 0), (XListView) page(mine, 1) };
		// Both pages get the same refresh/load-more sequence before either is checked, so the two
		// lists have requests in flight together.
		for (XListView list : lists) {
			waitRows(list, 10);
			pull(list).onRefresh();
			pull(list).onLoadMore();
			waitRows(list, 10);
			pull(list).onLoadMore();
			pull(list).onRefresh();
		}
		for (int i = 0; i < 2; i++) {
			waitRows(lists[i], 11);
			// Each page fragment is found again by its pager tag and its view rebuilt, which must
			// show the first ten rows exactly once.
			remake(mine.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.view_page_news + ":" + i));
			waitRows(lists[i], 10);
			settle();
			assertEquals(10, lists[i].getAdapter().getCount() - 2);
		}
	}
}
