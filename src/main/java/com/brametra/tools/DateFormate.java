/*
 * Converts between epoch milliseconds and local-time date strings in the default time zone. The
 * no-argument form gives the current time with seconds, and the other two work at minute
 * precision.
 */
package com.brametra.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间转化类
 * 
 */
public class DateFormate {
	public static String dateFormate() {
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(curDate);
	}

	public static String dateFormate(String times) {
		// Input that is not a number throws NumberFormatException.
		long time = Long.parseLong(times);
		Date date = new Date(time);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return formatter.format(date);
	}

	/**
	 * 将文字时间转变成毫秒
	 * 
	 * @param times
	 * @return
	 */
	public static String formatMillion(String times) {
		Calendar c = Calendar.getInstance();
		try {
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			c.setTime(sDateFormat.parse(times));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// If parsing fails, c still holds the current time, so the current milliseconds are
		// returned.
		return c.getTimeInMillis() + "";
	}
}
