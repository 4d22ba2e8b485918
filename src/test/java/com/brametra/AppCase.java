package com.brametra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brametra.app.BrametraApplication;
import com.brametra.app.R;
import com.brametra.app.activity.LoginActivity;
import com.brametra.stub.BackendServer;
import com.brametra.tools.MD5;
import com.brametra.tools.XListView;

/** Runs the app under Robolectric against the backend stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	protected static final String SERVER = BackendServer.startOnce();
	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));

	/** A new mainland mobile number for each call. */
	protected static String newPhone() {
		return String.format("138%08d", PHONES.incrementAndGet() % 100000000);
	}

	protected static BrametraApplication app() {
		return BrametraApplication.getmInstances();
	}

	/** Runs the main looper until the condition holds, while the app's requests are answered. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		assertTrue("timed out", condition.call());
	}

	/** Lets pending requests finish. */
	protected static void settle() throws Exception {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
	}

	/** The texts a person sees under the view. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view.isShown() && view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The last SMS code the SMS stand-in sent to the phone. */
	protected static String smsCode(String phone) {
		String code = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
			if (item.msg.contains(phone)) {
				code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
			}
		}
		return code;
	}

	/** A form POST to the backend stand-in, for a test's own setup. */
	protected static JSONObject post(String path, String... pairs) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
					.append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return new JSONObject(bytes.toString("UTF-8"));
	}

	/** Registers a user on the backend and returns the phone. */
	protected static String account(String password, String nick) throws Exception {
		String phone = newPhone();
		post("/member/register.do", "phone", phone, "password", MD5.achieveMD5(password), "nick", nick);
		return phone;
	}

	/** Logs in through LoginActivity (type and click, as a person does) and waits until it is done. */
	protected static void login(String phone, String password) throws Exception {
		final LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_username, phone);
		type(login, R.id.login_password, password);
		click(login, R.id.login_btn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
	}

	/**
	 * In the camera/album popup that is showing, taps the camera button and plays the camera: a
	 * small JPEG is written where the camera intent asks and RESULT_OK comes back.
	 */
	protected static void takePhoto(Activity activity) throws Exception {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.getContentView().findViewById(R.id.item_popupwindows_camera).performClick());
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		FileOutputStream file = new FileOutputStream(out.getPath());
		picture.compress(Bitmap.CompressFormat.JPEG, 90, file);
		file.close();
		shadowOf(activity).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
	}

	/** Hosts a support fragment in a plain FragmentActivity, as MainActivity hosts its tabs. */
	protected static FragmentActivity host(Fragment fragment) {
		FragmentActivity activity = start(FragmentActivity.class);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity;
	}

	/** Stores the bytes under the key on the storage host (the backend stand-in), with a new upload token. */
	protected static void store(String key, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("qiniu.host") + "/upload?key=" + key
				+ "&token=" + post("/member/upLoad.do").getString("datasource")).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body);
		out.close();
		assertEquals(200, c.getResponseCode());
	}

	/** Whether the backend stand-in serves the URL (e.g. a picture once its upload has arrived). */
	protected static boolean served(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		int code = c.getResponseCode();
		c.disconnect();
		return code == 200;
	}

	/**
	 * The media scanner a camera intent's file: output goes through (targetSdkVersion below 30);
	 * the host here has none. It answers with the same file: address.
	 */
	public static class MediaScanner extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The view the list's adapter makes for position i (an XListView: header 0, rows 1..n, footer). */
	protected static View item(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** Waits until the XListView holds n rows (its header and footer left out). */
	protected static void waitRows(final ListView list, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() - 2 == n;
			}
		});
	}

	/** The XListView's pull listener, to refresh or load more as a pull does, also while a request is out. */
	protected static XListView.IXListViewListener pull(ListView list) throws Exception {
		Field f = XListView.class.getDeclaredField("mListViewListener");
		f.setAccessible(true);
		return (XListView.IXListViewListener) f.get(list);
	}

	/** Makes the fragment's view anew, as when a ViewPager pages away and back. */
	protected static void remake(Fragment f) {
		FragmentManager fm = f.getFragmentManager();
		fm.beginTransaction().detach(f).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(f).commit();
		fm.executePendingTransactions();
	}

	protected static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
