/*
 * Exercises the account screens against the backend: registering, logging in, recovering a
 * password, and the refusals each one gives. Each test drives an activity through the AppCase
 * helpers `start`, `type`, `click`, `settle` and `waitFor`. It then checks toasts, the page shown
 * by the registration ViewFlipper, values held by `app()`, or the server's own reply fetched with
 * `post`. Some tests point a static `Connection` URL at another endpoint and put it back in
 * `finally`, because the field is static and every later test reads it.
 */
package com.brametra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.brametra.AppCase;
import com.brametra.app.activity.ForgetActivity;
import com.brametra.app.activity.LoginActivity;
import com.brametra.app.activity.RegisterActivity;
import com.brametra.tools.Connection;
import com.brametra.tools.MD5;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import android.app.Activity;
import android.widget.ViewFlipper;

public class AccountTest extends AppCase {

	/**
	 * Waits until the `regist_viewflipper` shows child `page`. Register and forget use the same
	 * ids, so page 1 is the password step for both.
	 */
	private static void waitPage(final Activity activity, final int page) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewFlipper) activity.findViewById(R.id.regist_viewflipper)).getDisplayedChild() == page;
			}
		});
	}

	// Register and log in
	@Test
	public void registerThenLogIn() throws Exception {
		final RegisterActivity register = start(RegisterActivity.class);
		final String phone = newPhone();
		type(register, R.id.regist1_phone, phone);
		click(register, R.id.regist_resend);
		// Lets the code request finish before `smsCode` looks up the code sent to this phone.
		settle();
		type(register, R.id.regist1_code, smsCode(phone));
		click(register, R.id.regist1_next);
		waitPage(register, 1);
		type(register, R.id.regist2_pwd, "secret1");
		type(register, R.id.regist2_confirm, "secret1");
		type(register, R.id.regist2_nick, "小明");
		click(register, R.id.regist2_compelete);
		// The register screen only starts finishing once completion has gone through, so login is
		// tried only after the account exists.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return register.isFinishing();
			}
		});

		final LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_username, phone);
		type(login, R.id.login_password, "secret1");
		click(login, R.id.login_btn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		// `next(login)` is the intent the login screen started, and it must target MainActivity.
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
		assertEquals("小明", app().getNick());
		assertEquals(phone, app().getUsername());
		assertEquals("小明", LoadUserContext.getInstance().getUserInfosById(phone).getUsername());
		// A successful login must have stored a non-empty cookie.
		assertTrue(com.brametra.address.Utils.loadCookie(login).length() > 0);
	}

	// Forgot password
	@Test
	public void forgotPassword() throws Exception {
		// Creates the account on the backend with this password and nick, and returns its phone
		// number.
		String phone = account("secret1", "小红");
		final ForgetActivity forget = start(ForgetActivity.class);
		type(forget, R.id.regist1_phone, phone);
		click(forget, R.id.regist_resend);
		settle();
		type(forget, R.id.regist1_code, smsCode(phone));
		click(forget, R.id.regist1_next);
		waitPage(forget, 1);
		type(forget, R.id.regist2_pwd, "secret2");
		type(forget, R.id.regist2_confirm, "secret2");
		click(forget, R.id.regist2_compelete);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return forget.isFinishing();
			}
		});
		// Confirms the new password by logging in on the backend with its MD5. A "0" message is
		// the answer this test takes as success.
		assertEquals("0", post("/member/login.do", "username", phone, "passward", MD5.achieveMD5("secret2"))
				.getString("message"));
	}

	// 验证码在先前打开的页面上获取，回来后在新页面上填写也能通过（找回密码与注册）
	@Test
	public void codeFromEarlierVisit() throws Exception {
		String phone = account("secret1", "小周");
		// ForgetActivity and RegisterActivity share the same field ids, so one loop body covers
		// both.
		for (Class<? extends Activity> cls : new Class[] { ForgetActivity.class, RegisterActivity.class }) {
			Activity first = start(cls);
			type(first, R.id.regist1_phone, phone);
			click(first, R.id.regist_resend);
			// Leaves the first screen right after asking for a code, so the code has to stay valid
			// for a fresh instance.
			click(first, R.id.head_back);
			settle();
			Activity again = start(cls);
			type(again, R.id.regist1_phone, phone);
			type(again, R.id.regist1_code, smsCode(phone));
			click(again, R.id.regist1_next);
			waitPage(again, 1);
		}
	}

	// 登录的回答：1 账号不存在，其它为密码不正确；两项都要填
	@Test
	public void loginRefusals() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_username, newPhone());
		click(login, R.id.login_btn);
		// Only the username is filled, so the empty check answers at once with no request, and the
		// toast can be read without waiting.
		assertEquals("用户名和密码不能为空！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_password, "secret1");
		click(login, R.id.login_btn);
		waitToast("账号不存在！");
		type(login, R.id.login_username, account("secret1", "小刚"));
		type(login, R.id.login_password, "secret9");
		click(login, R.id.login_btn);
		waitToast("密码不正确！");
		assertFalse(login.isFinishing());
		assertEquals("", app().getUsername());
	}

	// 登录以表单提交，密码不出现在网址里
	@Test
	public void loginSendsPasswordInBody() throws Exception {
		final String[] seen = new String[2];
		// Port 0 lets the system choose a free port, which is read back through
		// `getAddress().getPort()`.
		HttpServer capture = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		capture.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				seen[0] = ex.getRequestMethod();
				seen[1] = ex.getRequestURI().toString();
				// Replying 404 with length -1 sends no body, so the app reaches its
				// connection-failure toast.
				ex.sendResponseHeaders(404, -1);
				ex.close();
			}
		});
		capture.start();
		String url = Connection.LOGIN;
		// The original URL is kept in `url` and restored in `finally`, so later tests use the real
		// login endpoint.
		Connection.LOGIN = "http://127.0.0.1:" + capture.getAddress().getPort() + "/member/login.do?";
		try {
			LoginActivity login = start(LoginActivity.class);
			type(login, R.id.login_username, newPhone());
			type(login, R.id.login_password, "secret1");
			click(login, R.id.login_btn);
			waitToast("连接服务器失败，请重试！");
		} finally {
			Connection.LOGIN = url;
			capture.stop(0);
		}
		assertEquals("POST", seen[0]);
		// The URI the server saw must not contain the password hash, which means the hash
		// travelled in the request body.
		assertFalse(seen[1].contains(MD5.achieveMD5("secret1")));
	}

	// 登录把技能和个性签名各存各的
	@Test
	public void loginStoresSkillsAndProduceApart() throws Exception {
		String phone = account("secret1", "小李");
		// Skills and produce are set through separate endpoints, and the login must then keep each
		// in its own field.
		post("/member/updateskills.do", "username", phone, "skills", "修电脑");
		post("/member/updateproduce.do", "username", phone, "produce", "乐于助人");
		login(phone, "secret1");
		assertEquals("修电脑", app().getSkills());
		assertEquals("乐于助人", app().getProduce());
	}

	// 注册页：手机号规则、空项、错的验证码、两次密码不同
	@Test
	public void registerRefusals() throws Exception {
		RegisterActivity register = start(RegisterActivity.class);
		// Ten digits fail the phone rule, so the toast comes before any request.
		type(register, R.id.regist1_phone, "1380013800");
		click(register, R.id.regist_resend);
		assertEquals("您输入的手机号不正确，请重新输入！", ShadowToast.getTextOfLatestToast());
		String phone = newPhone();
		type(register, R.id.regist1_phone, phone);
		click(register, R.id.regist_resend);
		settle();
		click(register, R.id.regist1_next);
		assertEquals("手机号和验证码不能为空！", ShadowToast.getTextOfLatestToast());
		String code = smsCode(phone);
		// Picks a code that cannot be the real one: "1001" if the real code is "1000", otherwise
		// "1000".
		type(register, R.id.regist1_code, code.equals("1000") ? "1001" : "1000");
		click(register, R.id.regist1_next);
		waitToast("验证码错误");
		// A wrong code must leave the flipper on page 0.
		assertEquals(0, ((ViewFlipper) register.findViewById(R.id.regist_viewflipper)).getDisplayedChild());
		type(register, R.id.regist1_code, code);
		click(register, R.id.regist1_next);
		waitPage(register, 1);
		click(register, R.id.regist2_compelete);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(register, R.id.regist2_pwd, "secret1");
		type(register, R.id.regist2_confirm, "secret2");
		click(register, R.id.regist2_compelete);
		assertEquals("两次输入的密码不相同，请重新输入！", ShadowToast.getTextOfLatestToast());
		// 服务器没有回答：等待框收起，并提示
		String regist = Connection.REGIST;
		// The registration call is pointed at a path with no usable answer. After the failure
		// toast, the waiting dialog must be closed.
		Connection.REGIST = SERVER + "/nothing.do?";
		try {
			type(register, R.id.regist2_confirm, "secret1");
			click(register, R.id.regist2_compelete);
			waitToast("访问网络失败，请稍后重试！");
		} finally {
			Connection.REGIST = regist;
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
