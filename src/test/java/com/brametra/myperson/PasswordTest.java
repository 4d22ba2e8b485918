/*
 * Robolectric tests for changing the password from the settings screen. One follows the success
 * path and checks that the session is cleared and that the server accepts the new password; the
 * other checks the refusals and the forgot-password link.
 */
package com.brametra.myperson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.brametra.AppCase;
import com.brametra.app.R;
import com.brametra.app.activity.ForgetActivity;
import com.brametra.app.activity.LoginActivity;
import com.brametra.tools.MD5;

public class PasswordTest extends AppCase {

	// Change password
	@Test
	public void changePassword() throws Exception {
		String phone = account("secret1", "老吴");
		login(phone, "secret1");
		Property_system system = start(Property_system.class);
		click(system, R.id.person_inout_come);
		// The row tap only records an intent; next(system) returns it and the test starts
		// Property_Changeword itself.
		final Property_Changeword change = start(Property_Changeword.class, next(system));
		type(change, R.id.jijiii, "secret1");
		type(change, R.id.yijiantousu, "secret2");
		click(change, R.id.change);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return change.isFinishing();
			}
		});
		// A successful change logs the user out: the username is cleared, LoginActivity comes
		// next, and the server answers message "0" to a login with the MD5 of the new password.
		assertEquals("密码修改成功，请重新登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), next(change).getComponent().getClassName());
		assertEquals("", app().getUsername());
		assertEquals("0", post("/member/login.do", "username", phone, "passward", MD5.achieveMD5("secret2"))
				.getString("message"));
	}

	// 空项、原密码不对时留在本页；“忘记密码”打开找回密码
	@Test
	public void changePasswordRefusals() throws Exception {
		login(account("secret1", "老郑"), "secret1");
		Property_Changeword change = start(Property_Changeword.class);
		type(change, R.id.jijiii, "secret1");
		// Only the old password is filled, so the empty check shows its toast at once and the
		// toast is read without waiting.
		click(change, R.id.change);
		assertEquals("旧密码或新密码不能为空！", ShadowToast.getTextOfLatestToast());
		type(change, R.id.jijiii, "secret9");
		type(change, R.id.yijiantousu, "secret2");
		click(change, R.id.change);
		// A wrong old password is refused by the server, so this toast is awaited, and the page
		// must stay open.
		waitToast("原密码不正确！");
		assertFalse(change.isFinishing());
		click(change, R.id.forget);
		assertEquals(ForgetActivity.class.getName(), next(change).getComponent().getClassName());
	}
}
