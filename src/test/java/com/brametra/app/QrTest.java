/*
 * Tests the QR features: My_QR must encode the logged-in phone, and a scan from the chat tab
 * either opens that neighbour's profile or only toasts. `scan` writes the picture as a PNG to the
 * cache dir and names it in the `capture.picture` system property. It then follows the real tap
 * path to CaptureActivity and hands that activity's result back to MainActivity through
 * Robolectric's `receiveResult`. ZXing's MultiFormatReader decodes the bitmap shown on screen.
 */
package com.brametra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.brametra.AppCase;
import com.brametra.app.activity.My_QR;
import com.brametra.app.chat.NeiInfosActivity;
import com.brametra.tools.RegularExpression;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zxing.activity.CaptureActivity;
import com.zxing.encoding.EncodingHandler;

public class QrTest extends AppCase {

	/** Scans the picture with ChatFragment's scan icon and the scanner stand-in; returns MainActivity. */
	private static MainActivity scan(Bitmap picture) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The property is set only around starting CaptureActivity and cleared right after, so it
		// applies to this one capture.
		System.setProperty("capture.picture", file.getPath());
		MainActivity main = start(MainActivity.class);
		click(main, R.id.main_three);
		click(main, R.id.img_scan);
		// The intent MainActivity started from the scan icon is what CaptureActivity is started
		// with.
		Intent request = next(main);
		assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
		CaptureActivity capture = start(CaptureActivity.class, request);
		System.clearProperty("capture.picture");
		// Delivers the capture's result code and intent to MainActivity, as a finished child
		// activity would.
		shadowOf(main).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		return main;
	}

	// My QR code
	@Test
	public void myQrShowsTheUsername() throws Exception {
		String phone = account("secret1", "阿花");
		login(phone, "secret1");
		My_QR qr = start(My_QR.class);
		assertEquals("二维码", ((TextView) qr.findViewById(R.id.radio_text)).getText().toString());
		Bitmap shown = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_img)).getDrawable()).getBitmap();
		// The array holds width × height ARGB values with a row stride of the width.
		// RGBLuminanceSource and HybridBinarizer turn it into something ZXing can decode.
		int[] pixels = new int[shown.getWidth() * shown.getHeight()];
		shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
		assertEquals(phone, new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels)))).getText());
	}

	// Scan to add a neighbour
	@Test
	public void scanOpensTheNeighbour() throws Exception {
		final String neighbour = account("secret1", "老王");
		login(account("secret1", "我"), "secret1");
		// The intent MainActivity starts after reading the scan result is used directly to open
		// NeiInfosActivity.
		final NeiInfosActivity info = start(NeiInfosActivity.class,
				next(scan(EncodingHandler.createQRCode(neighbour, 400))));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "老王".equals(((TextView) info.findViewById(R.id.infos_nick)).getText().toString());
			}
		});
		assertEquals(neighbour, info.getIntent().getStringExtra("username"));
	}

	// 手机号规则：扫到的不是手机号就不打开邻居资料
	@Test
	public void scanOfNoPhoneNumberOnlyToasts() throws Exception {
		MainActivity main = scan(EncodingHandler.createQRCode("http://127.0.0.1/", 400));
		assertEquals("请扫描本地控中二维码添加好友！", ShadowToast.getTextOfLatestToast());
		// A null `next(main)` means nothing was started.
		assertEquals(null, next(main));
		// The phone rule accepts 11 digits starting 13 or 19. It rejects a 12 prefix, 10 or 12
		// digits, and a leading 2.
		assertTrue(RegularExpression.isPhoneNumberValid("13912345678"));
		assertTrue(RegularExpression.isPhoneNumberValid("19912345678"));
		assertFalse(RegularExpression.isPhoneNumberValid("12912345678"));
		assertFalse(RegularExpression.isPhoneNumberValid("1391234567"));
		assertFalse(RegularExpression.isPhoneNumberValid("139123456789"));
		assertFalse(RegularExpression.isPhoneNumberValid("23912345678"));
	}
}
