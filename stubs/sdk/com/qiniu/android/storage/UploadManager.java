/*
 * Stand-in for Qiniu's UploadManager (the storage SDK cannot be had here). put sends the file, on
 * a background thread, as the body of POST <qiniu.host>/upload?key=..&token=.. (System property
 * "qiniu.host", default http://127.0.0.1:8080) and calls complete on the main thread.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Unlike Qiniu's UploadManager, which sends a multipart form with token and key to Qiniu's upload
 * servers, this stub posts the raw file bytes to a configurable host with both in the query string
 * and ignores the options argument.
 */
public class UploadManager {

	public void put(final String filePath, final String key, final String token,
			final UpCompletionHandler completionHandler, UploadOptions options) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				ResponseInfo info;
				JSONObject response = null;
				try {
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					InputStream file = new FileInputStream(filePath);
					copy(file, data);
					file.close();
					String host = System.getProperty("qiniu.host", "http://127.0.0.1:8080");
					URL url = new URL(host + "/upload?key=" + URLEncoder.encode(key, "UTF-8") + "&token="
							+ URLEncoder.encode(token, "UTF-8"));
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					data.writeTo(out);
					out.close();
					int status = conn.getResponseCode();
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					if (in != null) {
						copy(in, body);
						in.close();
					}
					conn.disconnect();
					String text = body.toString("UTF-8");
					if (status == 200) {
						response = new JSONObject(text);
						info = new ResponseInfo(status, null);
					} else {
						info = new ResponseInfo(status, text);
					}
				} catch (Exception e) {
					info = new ResponseInfo(-1, e.toString());
				}
				final ResponseInfo result = info;
				final JSONObject json = response;
				main.post(new Runnable() {
					@Override
					public void run() {
						completionHandler.complete(key, result, json);
					}
				});
			}
		}).start();
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
