/*
 * Static helpers for the app's folder on external storage. They downscale photos, write JPEGs into
 * the cache folder or the single avatar file, download an image over HTTP, and delete the avatar
 * or every cached image. All paths are fixed when the class loads, from the external storage
 * directory at that moment.
 */
package com.brametra.tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.Toast;

/**
 * 图片文件工具：拍照目录、头像文件、压缩图片的保存与缓存清理
 */
public class FileUtils {
	/** 应用在SD卡上的根目录 */
	private static String SDPATH = Environment.getExternalStorageDirectory() + "/brametra/";
	/** 拍照存放目录 */
	public static String PICTUREADDR = SDPATH + "picture";
	/** 压缩后的图片存放目录 */
	private static String CACHEADDR = SDPATH + "cache";
	/** 本地头像文件 */
	public static String ICONADDR = SDPATH + "icon.jpg";
	/** 头像更新广播 */
	public static final String REFRESH = "com.brametra.app.REFRESH_ICON";

	/**
	 * 按比例压缩图片，宽高都不超过1000像素
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		// The first pass reads only the image bounds. The stream is closed and reopened for the
		// real decode because the bounds pass has consumed it.
		InputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int sample = 1;
		// Doubles the sample until both sides fit. 3000x2000 goes 1, 2, 4 and decodes near
		// 750x500, while a 2000-wide image stops at 2 because 2000/2 is not above 1000. An
		// undecodable file leaves outWidth and outHeight at -1, so sample stays 1 and the decode
		// returns null.
		while (options.outWidth / sample > 1000 || options.outHeight / sample > 1000) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		in = new BufferedInputStream(new FileInputStream(new File(path)));
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}

	/**
	 * 保存图片到缓存目录
	 * 
	 * @return 保存后的文件路径
	 */
	public static String saveBitmap(Bitmap bm, String name) throws IOException {
		// A second save with the same name overwrites the earlier file.
		File file = new File(CACHEADDR, name + ".JPEG");
		writeJpeg(bm, file);
		return file.getAbsolutePath();
	}

	/**
	 * 保存头像到ICONADDR
	 * 
	 * @return 头像文件路径
	 */
	public static String saveIcon(Bitmap bm) {
		// Write errors are only printed, and the path is returned even when no file was written.
		try {
			writeJpeg(bm, new File(ICONADDR));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ICONADDR;
	}

	private static void writeJpeg(Bitmap bm, File file) throws IOException {
		// Creates any missing parent folders so the first save into a new folder works.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// Quality is 90 out of 100, and the bytes are JPEG whatever extension the name carries.
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.flush();
		out.close();
	}

	/**
	 * 下载网络图片，失败返回null（不能在主线程调用）
	 */
	public static Bitmap getNetWorkBitmap(String urlString) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
			// Waits at most 5 s to connect and 10 s for each read.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			InputStream in = conn.getInputStream();
			// Also returns null when the body is not a decodable image.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 删除本地头像（退出登录） */
	public static void deleteIcon() {
		new File(ICONADDR).delete();
	}

	/**
	 * 清除缓存：拍照和压缩的图片，以及应用缓存目录（图片加载缓存）
	 */
	public static void deleteCache(Context context, ProgressDialog dialog) {
		// Runs on the caller's thread, so the dialog is shown and dismissed within this one call.
		dialog.show();
		deleteFiles(new File(PICTUREADDR));
		deleteFiles(new File(CACHEADDR));
		deleteFiles(context.getCacheDir());
		dialog.dismiss();
		Toast.makeText(context, "清除缓存成功", Toast.LENGTH_SHORT).show();
	}

	private static void deleteFiles(File dir) {
		// listFiles gives null for a missing folder or a plain file, so absent folders are
		// skipped.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Children are removed first because File.delete fails on a non-empty folder. The top
			// folder passed in is kept; only its contents go.
			if (f.isDirectory()) {
				deleteFiles(f);
			}
			f.delete();
		}
	}
}
