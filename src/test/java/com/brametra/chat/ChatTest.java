/*
 * Tests the chat tab: RongIM connecting and the conversation list reopening a chat, and the
 * community chat-room list opening its room. Both tests log in first and open the chat tab of
 * MainActivity. They then read rows from the list and check the title ChatCase's `chatTitle` gets
 * from the opened chat.
 */
package com.brametra.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import android.view.ViewGroup;
import android.widget.ListView;

import com.brametra.address.Utils;
import com.brametra.app.MainActivity;
import com.brametra.app.R;

import io.rong.imkit.RongIM;

public class ChatTest extends ChatCase {

	// Conversations: ChatFragment page 0 after RongIM connect, ConversationActivity with the title
	@Test
	public void conversationListReopensChats() throws Exception {
		login(account("secret1", "我"), "secret1");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		click(main, R.id.main_three);
		settle();
		boolean connected = false;
		// The connection is confirmed by finding a "succ" message logged under the empty tag in
		// Robolectric's ShadowLog.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("")) {
			connected |= "succ".equals(item.msg);
		}
		assertTrue(connected);
		// a chat started somewhere in the app, then back to the list
		RongIM.getInstance().startPrivateChat(main, newPhone(), "小明");
		// Pausing and resuming brings MainActivity back to the foreground, where the list must
		// show the chat just started.
		controller.pause().resume();
		// A FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". The list
		// is the first child of page 0's root view.
		ListView list = (ListView) ((ViewGroup) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.chat_viewpager + ":0").getView()).getChildAt(0);
		assertEquals("小明", text(item(list, 0)));
		assertTrue(list.performItemClick(null, 0, 0));
		assertEquals("小明", chatTitle(next(main)));
	}

	// Community chat rooms: Group_chat via CHATROOM opens the community's room
	@Test
	public void chatRoomOfTheCommunityOpens() throws Exception {
		String phone = account("secret1", "我");
		login(phone, "secret1");
		String community = "锦绣" + phone;
		// Registers the community with a raw form POST carrying the login cookie, with the name
		// URL-encoded as UTF-8.
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "/communtiy/communit.do").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", Utils.loadCookie(app()));
		c.getOutputStream().write(("communityName=" + URLEncoder.encode(community, "UTF-8")).getBytes("UTF-8"));
		// Reading the response code sends the request and waits for it.
		assertEquals(200, c.getResponseCode());
		app().setCommunityName(community);
		MainActivity main = start(MainActivity.class);
		click(main, R.id.main_three);
		main.findViewById(R.id.main_group).findViewById(R.id.main_two).performClick();
		ListView list = (ListView) main.findViewById(R.id.groupchat_listview);
		waitRows(list, 1);
		// In this list the first data row is at position 1.
		assertEquals(community, text(item(list, 1).findViewById(R.id.chatroom_name)));
		assertTrue(list.performItemClick(null, 1, 1));
		assertEquals(community, chatTitle(next(main)));
		// a refresh empties the list while it loads; a layout meanwhile is fine
		pull(list).onRefresh();
		relayout(list);
		waitRows(list, 1);
	}
}
