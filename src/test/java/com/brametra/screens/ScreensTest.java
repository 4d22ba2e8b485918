/*
 * Robolectric smoke tests of screens whose content the tests do not seed. They open each screen
 * from its tile, row or button, check which class was started, and look for marker text in its
 * views. The tests also cover tab switching in the orders screen, the auto-scrolling banner of
 * PropertyFragment, and fragments whose views are rebuilt. Text is compared through texts(), which
 * in these assertions yields each text followed by a newline.
 */
package com.brametra.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.brametra.AppCase;
import com.brametra.app.PersonFragment;
import com.brametra.app.PropertyFragment;
import com.brametra.app.R;
import com.brametra.app.activity.MyBills;
import com.brametra.app.activity.My_Bills;
import com.brametra.app.activity.My_Cars;
import com.brametra.app.activity.My_CommunityAddr;
import com.brametra.app.activity.My_InOutcome;
import com.brametra.app.activity.My_Payment;
import com.brametra.app.ui.activity.ConversationListActivity;
import com.brametra.myperson.My_shangpin;
import com.brametra.myperson.Person_pingjia;
import com.brametra.myperson.Property_person_Help;
import com.brametra.property.Property_StopCar;
import com.brametra.property.Property_news;
import com.brametra.property.Property_repair;
import com.brametra.property.Property_square;
import com.brametra.property.Property_voice;
import com.brametra.quanmin.Help_me;
import com.brametra.quanmin.Prooerty_ping;
import com.brametra.surrund.Housewor_Moth;
import com.brametra.surrund.Housework_Baomu;
import com.brametra.surrund.Housework_lock;
import com.brametra.surrund.Housework_Repair;
import com.brametra.surrund.Housework_Timework;
import com.brametra.surrund.Surround_Shopcar;
import com.brametra.surrund.TimeworkMessage;

public class ScreensTest extends AppCase {

	private static String shown(Activity activity) {
		// Gathers the text of the whole window, so a check finds a title or label wherever it sits
		// in the layout.
		return texts(activity.getWindow().getDecorView());
	}

	/** Starts the screen the click opened, checking its class. */
	private static Activity follow(Activity from, Class<? extends Activity> cls) {
		// next() yields the intent the last click fired; checking its component first makes a
		// wrong target fail with both class names shown.
		Intent intent = next(from);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** The texts of the row at the position, as laid out on the screen. */
	private static String row(final AbsListView list, final int position) throws Exception {
		// getChildAt counts laid-out children, not adapter items, so the wait is for the list to
		// lay out more than position children, and position must be on screen.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() > position;
			}
		});
		return texts(list.getChildAt(position));
	}

	private static void clickRow(AbsListView list, int position) {
		// The position is passed as the item id as well.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	// My orders, PersonFragment row person_order, My_shangpin and its three tabs.
	@Test
	public void myOrders() throws Exception {
		FragmentActivity person = host(new PersonFragment());
		assertTrue(person.findViewById(R.id.person_order).performClick());
		final Activity orders = follow(person, My_shangpin.class);
		final View tab = orders.findViewById(R.id.main_fragmentlayout1);
		assertTrue(shown(orders).contains("订单详情"));
		// The tab container's text is only the current tab's label plus a newline, so the page
		// shown can be told by its text.
		assertEquals("待收货\n", texts(tab));
		// Tapping the tab already shown keeps its page.
		click(orders, R.id.shou_huo);
		// Running the main looper's pending tasks lets any page switch the click posted take
		// effect before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("待收货\n", texts(tab));
		click(orders, R.id.all);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "全部\n".equals(texts(tab));
			}
		});
		// Only the tab shown is highlighted.
		assertTrue(orders.findViewById(R.id.all).isSelected());
		assertFalse(orders.findViewById(R.id.shou_huo).isSelected());
		click(orders, R.id.dai_pingjia);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "待评价\n".equals(texts(tab));
			}
		});
		assertTrue(orders.findViewById(R.id.dai_pingjia).isSelected());
		assertFalse(orders.findViewById(R.id.all).isSelected());
		click(orders, R.id.head_back);
		assertTrue(orders.isFinishing());
	}

	// Shopping cart, PersonFragment row person_shopcar, Surround_Shopcar.
	@Test
	public void shoppingCart() throws Exception {
		FragmentActivity person = host(new PersonFragment());
		assertTrue(person.findViewById(R.id.person_shopcar).performClick());
		Activity cart = follow(person, Surround_Shopcar.class);
		assertTrue(shown(cart).contains("购物车"));
		click(cart, R.id.head_back);
		assertTrue(cart.isFinishing());
	}

	// PropertyFragment grid and banner; each tile opens its screen.
	@Test
	public void propertyTiles() throws Exception {
		FragmentActivity host = host(new PropertyFragment());
		final ViewPager banner = (ViewPager) host.findViewById(R.id.viewPager);
		// The banner has three pages and starts at 0; the wait proves it moves to page 1 on its
		// own.
		assertEquals(3, banner.getAdapter().getCount());
		assertEquals(0, banner.getCurrentItem());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return banner.getCurrentItem() == 1;
			}
		});
		GridView grid = (GridView) host.findViewById(R.id.gview);
		Class<?>[] screens = { MyBills.class, Property_StopCar.class, Property_repair.class,
				Property_voice.class, Property_news.class, Property_square.class };
		String[] titles = { "物业缴费", "预约停车", "物业报修", "社区公告", "社区新闻", "社区广场" };
		String[] shows = { "物业账单", "停车账单", "物业报修", "社区公告", "社区新闻", "广场" };
		assertEquals(6, grid.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			// Each tile's text starts with its title line; clicking the tile must start the
			// matching screen, which must show the entry of shows at the same index.
			assertTrue(row(grid, i).startsWith(titles[i] + "\n"));
			clickRow(grid, i);
			Activity screen = follow(host, screens[i].asSubclass(Activity.class));
			assertTrue(shows[i], shown(screen).contains(shows[i]));
		}
	}

	// The tab taken away stops its banner; back again, it shows the six tiles once and the banner moves.
	@Test
	public void propertyDetachedAndBack() throws Exception {
		PropertyFragment property = new PropertyFragment();
		FragmentActivity host = host(property);
		final ViewPager banner = (ViewPager) host.findViewById(R.id.viewPager);
		// Detaching takes the fragment's view down without destroying the fragment.
		host.getSupportFragmentManager().beginTransaction().detach(property).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		final int shown = banner.getCurrentItem();
		// Five settle() rounds give any auto-scroll many chances to fire, yet the banner must stay
		// on the page it showed at detach.
		for (int i = 0; i < 5; i++) {
			settle();
		}
		assertEquals(shown, banner.getCurrentItem());
		host.getSupportFragmentManager().beginTransaction().attach(property).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// Reattaching rebuilds the view; a grid of six rather than twelve shows the tiles were not
		// added again.
		assertEquals(6, ((GridView) host.findViewById(R.id.gview)).getAdapter().getCount());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return banner.getCurrentItem() != shown;
			}
		});
	}

	// Housework lists; any row opens TimeworkMessage.
	@Test
	public void houseworkLists() throws Exception {
		Class<?>[] screens = { Housewor_Moth.class, Housework_Baomu.class, Housework_Repair.class,
				Housework_Timework.class, Housework_lock.class };
		String[] titles = { "月嫂", "保姆", "家电维修", "钟点工", "开锁" };
		for (int i = 0; i < screens.length; i++) {
			Activity screen = start(screens[i].asSubclass(Activity.class));
			assertTrue(shown(screen).contains(titles[i]));
			ListView list = (ListView) screen.findViewById(R.id.list);
			// Each screen has nine rows with a fixed first row, and clicking row 4 must open
			// TimeworkMessage.
			assertEquals(9, list.getAdapter().getCount());
			assertEquals("张三\n武侯区-草金立交\n80元/小时\n", row(list, 0));
			clickRow(list, 4);
			assertTrue(shown(follow(screen, TimeworkMessage.class)).contains("详情"));
		}
	}

	// Screens nothing opens show their layout when started.
	@Test
	public void screensShowTheirLayout() throws Exception {
		Class<?>[] screens = { Person_pingjia.class, Property_person_Help.class, Prooerty_ping.class,
				My_Bills.class, My_Cars.class, My_CommunityAddr.class, My_InOutcome.class, My_Payment.class };
		String[] shows = { "评价", "老张", "发表", "暂无记录", "暂无车辆信息", "暂无记录", "暂无收入记录", "暂无支付记录" };
		for (int i = 0; i < screens.length; i++) {
			Activity screen = start(screens[i].asSubclass(Activity.class));
			assertTrue(shows[i], shown(screen).contains(shows[i]));
		}
		Activity empty = start(ConversationListActivity.class);
		// The conversation list must stay open even with no conversations to show.
		assertFalse(empty.isFinishing());
		FragmentActivity help = host(new Help_me());
		ListView list = (ListView) help.findViewById(R.id.list);
		String row = row(list, 1);
		// A row's time is 2016-04-29 16:21:35, shown in years of twelve 30-day months.
		long days = (System.currentTimeMillis()
				- new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2016-04-29 16:21:35").getTime()) / 86400000L;
		// Integer division truncates: 800 days give 800 / 360 = 2, so the row must contain "2年前"
		// on its own line, start with the name line, and contain "12".
		assertTrue(row, row.startsWith("老张\n") && row.contains("\n" + days / 360 + "年前\n") && row.contains("12\n"));
	}

	// Help_me keeps its six rows when its view is made again (a pager page scrolled away and back).
	@Test
	public void helpKeepsSixRowsWhenItsViewIsRemade() throws Exception {
		Help_me help = new Help_me();
		host(help);
		// The rebuilt view's adapter has two entries beyond the rows, so the count minus two must
		// be six, not twelve.
		remake(help);
		assertEquals(6, ((ListView) help.getView().findViewById(R.id.list)).getAdapter().getCount() - 2);
	}
}
