/*
 * Robolectric tests for the settings screen: logging out through its confirm popup, the version
 * check, the complaint form and the help page, and what a user who is not logged in can reach. The
 * logged-in tests start from a fresh account; the last test starts its screens with no login at
 * all.
 */
package com.brametra.myperson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.PopupWindow;

import com.brametra.AppCase;
import com.brametra.address.Utils;
import com.brametra.app.R;
import com.brametra.app.activity.LoginActivity;
import com.brametra.app.activity.My_QR;

public class SettingsTest extends AppCase {

	// Log out
	@Test
	public void logOut() throws Exception {
		login(account("secret1", "老孙"), "secret1");
		Property_system system = start(Property_system.class);
		click(system, R.id.enden);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup's confirm button reuses the item_popupwindows_Photo id; confirming must clear
		// username, id and saved cookie and open LoginActivity.
		assertTrue(popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick());
		assertEquals(LoginActivity.class.getName(), next(system).getComponent().getClassName());
		assertEquals("", app().getUsername());
		assertEquals("", app().getId());
		assertEquals("", Utils.loadCookie(system));
	}

	// Settings: version check, complain, E-help
	@Test
	public void versionComplainAndEhelp() throws Exception {
		login(account("secret1", "老周"), "secret1");
		Property_system system = start(Property_system.class);
		click(system, R.id.versionUpdate);
		waitToast("当前已是最新版本");

		click(system, R.id.yijinan);
		final Property_Complain complain = start(Property_Complain.class, next(system));
		click(complain, R.id.tousu);
		// An empty complaint is refused at once, so the toast is read without waiting; a filled
		// one goes to the server and its toast is awaited.
		assertEquals("意见不能为空", ShadowToast.getTextOfLatestToast());
		type(complain, R.id.yjian, "楼道灯坏了");
		click(complain, R.id.tousu);
		waitToast("投诉成功");
		assertTrue(complain.isFinishing());

		click(system, R.id.ebangzhu);
		Property_Ehelp ehelp = start(Property_Ehelp.class, next(system));
		assertTrue(texts(ehelp.getWindow().getDecorView()).contains("意见反馈"));
	}

	// 未登录：设置里不显示退出，意见反馈和修改密码只提示登录；二维码要先登录
	@Test
	public void notLoggedIn() throws Exception {
		Property_system system = start(Property_system.class);
		// With no login the logout row is gone, and the complaint and password rows only show a
		// toast; next(system) being null shows that no screen was started.
		assertEquals(View.GONE, system.findViewById(R.id.enden).getVisibility());
		click(system, R.id.yijinan);
		assertEquals("您当前未登录，请登录！", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		click(system, R.id.person_inout_come);
		assertEquals("您当前未登录，请登录！", ShadowToast.getTextOfLatestToast());
		assertNull(next(system));
		// My_QR checks the login when it starts and finishes itself.
		My_QR qr = start(My_QR.class);
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		assertTrue(qr.isFinishing());
	}
}
