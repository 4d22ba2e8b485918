/*
 * Pins the relative-time buckets of RelativeDateFormat and MD5's lowercase hex output, both
 * checked against fixed expected strings.
 */
package com.brametra.app;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

import com.brametra.AppCase;
import com.brametra.tools.MD5;
import com.brametra.tools.RelativeDateFormat;

public class ToolsTest extends AppCase {

	/**
	 * Formats the moment `ms` milliseconds before now.
	 */
	private static String ago(long ms) {
		return new RelativeDateFormat().format(new Date(System.currentTimeMillis() - ms));
	}

	// 相对时间：每一档，满一年说“年前”
	@Test
	public void relativeDates() {
		long minute = 60 * 1000L, day = 24 * 60 * minute;
		assertEquals("30秒前", ago(30 * 1000L));
		assertEquals("10分钟前", ago(10 * minute));
		// The extra minute keeps the value away from the three-hour edge, so a slow run does not
		// change the bucket.
		assertEquals("3小时前", ago(3 * 60 * minute + minute));
		// Thirty hours ago falls in the "yesterday" bucket.
		assertEquals("昨天", ago(30 * 60 * minute));
		assertEquals("10天前", ago(10 * day + minute));
		assertEquals("3月前", ago(100 * day));
		assertEquals("1年前", ago(400 * day));
		assertEquals("2年前", ago(800 * day));
	}

	// 密码以 MD5 的 32 位小写十六进制发给服务器
	@Test
	public void md5KnownVectors() {
		// These are the standard MD5 vectors for "", "abc" and "123456".
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.achieveMD5(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.achieveMD5("abc"));
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.achieveMD5("123456"));
	}
}
