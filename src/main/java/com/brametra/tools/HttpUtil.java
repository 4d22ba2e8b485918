/*
 * Sends form fields by POST and returns the reply as text. submitPostData URL-encodes each map
 * entry as key=value in the given charset, joins them with &, writes the bytes with an explicit
 * Content-Length, and reads the body only when the status is 200; any other status or an
 * IOException gives null.
 */
package com.brametra.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 用HttpURLConnection提交表单（POST，application/x-www-form-urlencoded）
 */
public class HttpUtil {
	/**
	 * @return 服务器返回的内容，失败时返回null
	 */
	public static String submitPostData(Map<String, String> params, String encode, URL url) {
		try {
			// The separator is added only between pairs, so an empty map sends an empty body; with
			// UTF-8, {a:"1", b:"x y"} becomes a=1&b=x+y, in the map's iteration order.
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append("&");
				}
				body.append(URLEncoder.encode(entry.getKey(), encode)).append("=")
						.append(URLEncoder.encode(entry.getValue(), encode));
			}
			// Content-Length comes from this byte count, not the string length, because characters
			// outside ASCII take several bytes in most charsets.
			byte[] data = body.toString().getBytes(encode);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// Any other status, including other 2xx codes, skips reading and falls through to
			// return null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) != -1) {
					bytes.write(buf, 0, len);
				}
				in.close();
				return new String(bytes.toByteArray(), encode);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
