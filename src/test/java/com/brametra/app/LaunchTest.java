/*
 * Checks MainActivity's bottom tabs, which select items and show the chat pager, and its
 * double-Back exit.
 */
package com.brametra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.view.KeyEvent;
import android.view.View;

import com.brametra.AppCase;

public class LaunchTest extends AppCase {

	// Launch: four tabs switch the fragments; Back twice within 2 s exits
	@Test
	public void tabsAndBackTwice() throws Exception {
		MainActivity main = start(MainActivity.class);
		View chat = main.findViewById(R.id.chat_viewpager);
		assertTrue(main.findViewById(R.id.main_one).isSelected());
		assertFalse(chat.isShown());
		// Tab three is the one that shows `chat_viewpager`; tab four hides it again and shows the
		// login prompt.
		click(main, R.id.main_three);
		settle();
		assertTrue(chat.isShown());
		assertTrue(main.findViewById(R.id.main_three).isSelected());
		assertFalse(main.findViewById(R.id.main_one).isSelected());
		click(main, R.id.main_four);
		settle();
		assertFalse(chat.isShown());
		assertTrue(texts(main.findViewById(R.id.main_fragment)).contains("立即登录"));

		// One ACTION_DOWN event is dispatched twice. The second dispatch follows at once, so it
		// lands inside the exit window and finishes the activity.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}
}
