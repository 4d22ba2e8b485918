/*
 * Tests the friend features against the backend: finding a user by phone, a neighbour's profile,
 * friend requests and their notices, the friends list, and the paged neighbours list. Helpers open
 * a screen and wait until its data has loaded. Accounts, friendships and requests are seeded with
 * `account`, `friends` and `post` before logging in. Tests that break a `Connection` URL restore
 * it in `finally`, because the fields are static.
 */
package com.brametra.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brametra.app.R;
import com.brametra.app.chat.AddFriendActivity;
import com.brametra.app.chat.MyFriendsListActivity;
import com.brametra.app.chat.MyNeiborhoodActivity;
import com.brametra.app.chat.NeiInfosActivity;
import com.brametra.app.chat.NewFriendListActivity;
import com.brametra.tools.Connection;

public class FriendsTest extends ChatCase {

	/**
	 * Checks that the activity last started from `from` is NeiInfosActivity for `username`.
	 */
	private static void assertOpensProfile(Activity from, String username) {
		Intent intent = next(from);
		assertEquals(NeiInfosActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(username, intent.getStringExtra("username"));
	}

	/**
	 * Opens the profile of `username` and waits until the nick is filled in, which marks the
	 * profile as loaded.
	 */
	private static NeiInfosActivity profile(String username) throws Exception {
		final NeiInfosActivity info = start(NeiInfosActivity.class,
				new Intent(app(), NeiInfosActivity.class).putExtra("username", username));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(info.findViewById(R.id.infos_nick)).length() > 0;
			}
		});
		return info;
	}

	/** My friends, once it shows n of them. */
	private static ListView myFriends(int n) throws Exception {
		// Opens My friends and waits for `n` rows via `waitRows`.
		ListView list = (ListView) start(MyFriendsListActivity.class).findViewById(R.id.neibor_listview);
		waitRows(list, n);
		return list;
	}

	// Add a friend by phone: AddFriendActivity via SEARCH_USER
	@Test
	public void addFriendFindsThePhone() throws Exception {
		String other = account("secret1", "小红");
		login(account("secret1", "我"), "secret1");
		AddFriendActivity add = start(AddFriendActivity.class);
		type(add, R.id.search_content, other);
		click(add, R.id.sosuo);
		final ListView list = (ListView) add.findViewById(R.id.addfriend_listview);
		// The same check is used before and after the second search, because the result should
		// come back to one row.
		Callable<Boolean> found = new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 1;
			}
		};
		waitFor(found);
		View row = item(list, 0);
		assertEquals("小红", text(row.findViewById(R.id.addfriend_nick)));
		assertTrue(row.performClick());
		assertOpensProfile(add, other);
		// searching again empties the list while it loads; a layout meanwhile is fine
		click(add, R.id.sosuo);
		// The second search empties the list while it loads, and laying it out in that state must
		// not fail.
		relayout(list);
		waitFor(found);
	}

	// Neighbour profile: NeiInfosActivity asks a stranger to be friends, chats with a friend
	@Test
	public void profileAddsFriendOrChats() throws Exception {
		String stranger = account("secret1", "路人");
		String friend = account("secret1", "老朋友");
		String me = account("secret1", "我");
		// The friendship is made before login, so the friend's profile offers chat rather than a
		// request.
		friends(me, friend);
		login(me, "secret1");
		NeiInfosActivity info = profile(stranger);
		assertEquals("路人", text(info.findViewById(R.id.infos_nick)));
		assertEquals("添加好友", text(info.findViewById(R.id.neibor_btn)));
		click(info, R.id.neibor_btn);
		waitToast("已发送好友请求");
		// The stranger's notices on the backend must name me, which shows the request arrived.
		assertTrue(post("/person/getnotify.do", "username", stranger).toString().contains(me));
		info = profile(friend);
		assertEquals("开始聊天", text(info.findViewById(R.id.neibor_btn)));
		click(info, R.id.neibor_btn);
		assertEquals(friend, chatTitle(next(info)));
	}

	// A profile or friend request that fails closes the dialog; the button of a profile never loaded does nothing
	@Test
	public void profileFailuresCloseTheDialog() throws Exception {
		String stranger = account("secret1", "路人");
		login(account("secret1", "我"), "secret1");
		String search = Connection.SEARCH_USER;
		String add = Connection.ADDFRIENDS;
		// A URL built from SERVER, used in turn as the failing endpoint for the profile lookup and
		// then for the friend request.
		String failing = SERVER.replace("/inface", "") + "/upload?";
		Connection.SEARCH_USER = failing;
		try {
			NeiInfosActivity info = start(NeiInfosActivity.class,
					new Intent(app(), NeiInfosActivity.class).putExtra("username", stranger));
			// With the lookup failing, the profile never loads; its dialog must still close, and
			// the button click that follows must do nothing.
			settle();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			click(info, R.id.neibor_btn);
			// The lookup works again while adding a friend fails, so the profile loads and only
			// the request's failure has to close the dialog.
			Connection.SEARCH_USER = search;
			Connection.ADDFRIENDS = failing;
			info = profile(stranger);
			click(info, R.id.neibor_btn);
			settle();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			Connection.SEARCH_USER = search;
			Connection.ADDFRIENDS = add;
		}
	}

	// Requests and notices: NewFriendListActivity via GETNOTIFY, both directions
	@Test
	public void noticesShowRequestsBothWays() throws Exception {
		String me = account("secret1", "我");
		String asker = account("secret1", "求友者");
		String asked = account("secret1", "被加者");
		// One request is made to me and a later one from me, so the notices list shows both
		// directions.
		post("/person/addfriends.do", "username", asker, "tousername", me);
		post("/person/addfriends.do", "username", me, "tousername", asked);
		login(me, "secret1");
		NewFriendListActivity notices = start(NewFriendListActivity.class);
		final ListView list = (ListView) notices.findViewById(R.id.newfriendslist);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 2;
			}
		});
		// newest first
		View mine = item(list, 0);
		assertEquals(asked, text(mine.findViewById(R.id.newfriend_nick)));
		assertEquals("等待对方验证", text(mine.findViewById(R.id.newfriend_state)));
		assertEquals(View.GONE, mine.findViewById(R.id.newfriend_agree).getVisibility());
		View toMe = item(list, 1);
		assertEquals("求友者", text(toMe.findViewById(R.id.newfriend_nick)));
		assertEquals("请求添加您为好友", text(toMe.findViewById(R.id.newfriend_state)));
		assertEquals(View.VISIBLE, toMe.findViewById(R.id.newfriend_agree).getVisibility());
		// Clicking the incoming request opens the asker's profile.
		assertTrue(list.performItemClick(toMe, 1, 1));
		assertOpensProfile(notices, asker);
	}

	// A request agreed puts each in the other's My friends; a refused one does not
	@Test
	public void agreedRequestMakesFriendsRefusedDoesNot() throws Exception {
		String me = account("secret1", "我");
		String agreed = account("secret1", "甲");
		String refused = account("secret1", "乙");
		// `agreed` asks first and `refused` second. Newest first puts `refused` at row 0 and
		// `agreed` at row 1, which is the order clicked below.
		post("/person/addfriends.do", "username", agreed, "tousername", me);
		post("/person/addfriends.do", "username", refused, "tousername", me);
		login(me, "secret1");
		NewFriendListActivity notices = start(NewFriendListActivity.class);
		final ListView list = (ListView) notices.findViewById(R.id.newfriendslist);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 2;
			}
		});
		assertTrue(item(list, 0).findViewById(R.id.newfriend_refuse).performClick());
		waitToast("已拒绝");
		assertEquals("已拒绝", text(item(list, 0).findViewById(R.id.newfriend_state)));
		assertTrue(item(list, 1).findViewById(R.id.newfriend_agree).performClick());
		waitToast("已同意");
		assertEquals("已同意", text(item(list, 1).findViewById(R.id.newfriend_state)));
		// My friends must list `agreed` and must not list `refused`.
		String shown = texts(myFriends(1));
		assertTrue(shown.contains("甲"));
		assertFalse(shown.contains("乙"));
		// Logging in as `agreed` checks the other side of the friendship.
		login(agreed, "secret1");
		assertTrue(texts(myFriends(1)).contains("我"));
	}

	// My friends: MyFriendsListActivity via MY_FRIENDS opens a private chat
	@Test
	public void myFriendsOpensPrivateChat() throws Exception {
		String me = account("secret1", "我");
		friends(account("secret1", "发小"), me);
		login(me, "secret1");
		ListView list = myFriends(1);
		// The first friend is at position 1 here.
		assertEquals("发小", text(item(list, 1).findViewById(R.id.neibor_nick)));
		assertTrue(list.performItemClick(null, 1, 1));
		assertEquals("发小", chatTitle(next((Activity) list.getContext())));
		// a refresh empties the list while it loads; a layout meanwhile is fine
		pull(list).onRefresh();
		relayout(list);
		waitRows(list, 1);
	}

	// My neighbours: MyNeiborhoodActivity via COMMUNITYPERSON, ten a page
	@Test
	public void myNeighboursPageByTen() throws Exception {
		String me = account("secret1", "我");
		String community = "邻里" + me;
		String last = null;
		// Eleven neighbours make a full page of ten plus one more, which only appears after
		// load-more. The last one created, `邻居10`, is row 11.
		for (int i = 0; i < 11; i++) {
			last = account("secret1", "邻居" + i);
			post("/member/updateaddress.do", "username", last, "address", community);
		}
		login(me, "secret1");
		app().setCommunityName(community);
		MyNeiborhoodActivity neighbours = start(MyNeiborhoodActivity.class);
		ListView list = (ListView) neighbours.findViewById(R.id.neibor_listview);
		waitRows(list, 10);
		loadMore(list);
		waitRows(list, 11);
		assertEquals("邻居10", text(item(list, 11).findViewById(R.id.neibor_nick)));
		assertTrue(list.performItemClick(null, 11, 11));
		assertOpensProfile(neighbours, last);
	}

	// My neighbours load after a failure with a JSON body: load-more asks the first page again
	@Test
	public void myNeighboursLoadAfterAFailure() throws Exception {
		String me = account("secret1", "我");
		post("/member/updateaddress.do", "username", account("secret1", "邻居"), "address", "邻里" + me);
		login(me, "secret1");
		app().setCommunityName("邻里" + me);
		String url = Connection.COMMUNITYPERSON;
		// The URL is broken only while the screen first loads. It is restored before `loadMore`,
		// which must fetch page one and show the single neighbour.
		Connection.COMMUNITYPERSON = SERVER.replace("/inface", "") + "/upload?";
		ListView list;
		try {
			list = (ListView) start(MyNeiborhoodActivity.class).findViewById(R.id.neibor_listview);
			settle();
		} finally {
			Connection.COMMUNITYPERSON = url;
		}
		loadMore(list);
		waitRows(list, 1);
	}
}
