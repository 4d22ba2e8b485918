/*
 * Robolectric tests for the profile screen: editing fields through dialogs, uploading an avatar
 * and clearing the picture cache. Results are checked in the server's user record and in the app's
 * stored values. The edit helper taps a row, fills the dialog that opens, confirms it and waits
 * until a given text view shows the new value. Tests that break a request swap a Connection field
 * or the storage host property and restore it in finally.
 */
package com.brametra.myperson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brametra.AppCase;
import com.brametra.app.LoadUserContext;
import com.brametra.app.R;
import com.brametra.tools.Connection;
import com.brametra.tools.FileUtils;

public class ProfileTest extends AppCase {

	/** Taps the row, fills the dialog that opens and waits until the screen shows the new value. */
	private static void edit(final Person_Message screen, int row, String value, final int shown) throws Exception {
		click(screen, row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A null value stands for the sex row, whose dialog has radio buttons instead of a text
		// field; radio_1 is checked and the fixed value set here is what the screen must then
		// show.
		if (value == null) {
			((RadioButton) dialog.findViewById(R.id.radio_1)).setChecked(true);
			value = "男";
		} else {
			((EditText) dialog.findViewById(R.id.edit)).setText(value);
		}
		assertTrue(dialog.findViewById(R.id.add_sure).performClick());
		// Copied into a final local so the anonymous Callable can read it.
		final String expected = value;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(((TextView) screen.findViewById(shown)).getText().toString());
			}
		});
	}

	// Profile: avatar (camera, Qiniu), nick, sex, skills, signature, clear cache
	@Test
	public void editProfile() throws Exception {
		final String phone = account("secret1", "老刘");
		login(phone, "secret1");
		final Person_Message screen = start(Person_Message.class);
		settle();
		edit(screen, R.id.nick_ll, "刘师傅", R.id.nick);
		edit(screen, R.id.sex_ll, null, R.id.sex);
		edit(screen, R.id.skills_ll, "修水管", R.id.skills);
		// For the signature the tapped row is also the view that shows the value; the server keeps
		// it under produce.
		edit(screen, R.id.message, "有事找我", R.id.message);
		JSONObject me = post("/member/getuserinfo.do", "otherusername", phone).getJSONObject("datasource");
		assertEquals("刘师傅", me.getString("nick"));
		assertEquals("男", me.getString("sex"));
		assertEquals("修水管", me.getString("skills"));
		assertEquals("有事找我", me.getString("produce"));
		assertEquals("修水管", app().getSkills());
		assertEquals("有事找我", app().getProduce());

		click(screen, R.id.portrait_ll);
		takePhoto(screen);
		// The avatar goes through the storage host, so the test polls the server record until the
		// portrait is an http URL that is actually served.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				String url = post("/member/getuserinfo.do", "otherusername", phone).getJSONObject("datasource")
						.optString("portrait");
				return url.startsWith("http") && served(url);
			}
		});

		// The confirm button of the clear-cache popup reuses the item_popupwindows_Photo id; once
		// it is tapped the picture folder must be empty.
		click(screen, R.id.message_clear);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick());
		assertEquals(0, new File(FileUtils.PICTUREADDR).list().length);
	}

	// A refused edit closes both dialogs and says so; a nick change with no local record makes one.
	@Test
	public void refusedEditAndNoLocalRecord() throws Exception {
		String phone = account("secret1", "老王");
		login(phone, "secret1");
		Person_Message screen = start(Person_Message.class);
		String skills = Connection.UPDATESKILLS;
		// Pointing the skills update at the user-info endpoint makes the app treat the reply as a
		// failed update.
		Connection.UPDATESKILLS = SERVER + "/member/getuserinfo.do?";
		Dialog dialog;
		try {
			click(screen, R.id.skills_ll);
			dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.edit)).setText("修电视");
			assertTrue(dialog.findViewById(R.id.add_sure).performClick());
			waitToast("修改失败");
		} finally {
			Connection.UPDATESKILLS = skills;
		}
		// After the refusal both the edit dialog and the latest dialog must be closed.
		assertFalse(dialog.isShowing() || ShadowDialog.getLatestDialog().isShowing());
		// Emptying the userinfos table checks that a nick change with no local record creates one
		// under the phone.
		LoadUserContext.getInstance().getWritableDatabase().delete("userinfos", null, null);
		edit(screen, R.id.nick_ll, "王师傅", R.id.nick);
		assertEquals("王师傅", LoadUserContext.getInstance().getUserInfosById(phone).getUsername());
	}

	// The portrait is posted only once its picture is stored, and never with no upload token.
	@Test
	public void avatarPostedOnlyWhenUploaded() throws Exception {
		String phone = account("secret1", "老张");
		login(phone, "secret1");
		String upload = Connection.UPLOAD, host = System.getProperty("qiniu.host");
		// UPLOAD is broken only while the screen starts, so no upload token is fetched and the
		// first avatar attempt stops at the token toast.
		Connection.UPLOAD = SERVER + "/nothing.do?";
		Person_Message screen;
		try {
			screen = start(Person_Message.class);
			settle();
		} finally {
			Connection.UPLOAD = upload;
		}
		click(screen, R.id.portrait_ll);
		takePhoto(screen);
		waitToast("正在获取上传凭证，请稍后再试");
		settle();
		// The storage host property then points at a bad path, so this upload itself fails;
		// afterwards the server portrait must still not be an http URL.
		System.setProperty("qiniu.host", host + "/nothing");
		try {
			click(screen, R.id.portrait_ll);
			takePhoto(screen);
			waitToast("上传头像失败");
		} finally {
			System.setProperty("qiniu.host", host);
		}
		assertFalse(post("/member/getuserinfo.do", "otherusername", phone).getJSONObject("datasource")
				.optString("portrait").startsWith("http"));
	}
}
