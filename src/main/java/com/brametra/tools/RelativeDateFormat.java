/*
 * Turns a Date into a short Chinese relative-age label by measuring its distance from now and
 * picking the first range it falls in. The private helpers chain whole-number divisions, so each
 * unit is truncated.
 */
package com.brametra.tools;

import java.util.Date;

/**
 * 时间转化类
 *
 */
public class RelativeDateFormat {
	private static final long ONE_MINUTE = 60 * 1000L;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final long ONE_DAY = 24 * ONE_HOUR;
	private static final long ONE_WEEK = ONE_DAY * 7;
	private static final String ONE_SECOND_AGO = "秒前";
	private static final String ONE_MINUTE_AGO = "分钟前";
	private static final String ONE_HOUR_AGO = "小时前";
	private static final String ONE_DAY_AGO = "天前";
	private static final String ONE_MONTH_AGO = "月前";
	private static final String ONE_YEAR_AGO = "年前";

	public RelativeDateFormat() {
		super();
	}

	public String format(Date date) {
		Date now = new Date();
		long delta = now.getTime() - date.getTime();
		if (delta < 1L * ONE_MINUTE) {
			long seconds = toSeconds(delta);
			// A future date gives a negative delta, which lands here and is clamped to 1秒前.
			return (seconds <= 0 ? 1 : seconds) + ONE_SECOND_AGO;
		}
		if (delta < 45L * ONE_MINUTE) {
			long minutes = toMinutes(delta);
			return (minutes <= 0 ? 1 : minutes) + ONE_MINUTE_AGO;
		}
		// Between 45 and 60 minutes toHours gives 0, so the clamp shows 1. For example, 50 minutes
		// becomes 1小时前.
		if (delta < 24L * ONE_HOUR) {
			long hours = toHours(delta);
			return (hours <= 0 ? 1 : hours) + ONE_HOUR_AGO;
		}
		if (delta < 48L * ONE_HOUR) {
			return "昨天";
		} else if (delta < 30L * ONE_DAY) {
			long days = toDays(delta);
			return (days <= 0 ? 1 : days) + ONE_DAY_AGO;
		} else if (delta < 336L * ONE_DAY) {
			long months = toMonths(delta);
			return (months <= 0 ? 1 : months) + ONE_MONTH_AGO;
		} else {
			// From 336 to 359 days toMonths is 11, so toYears is 0 and the clamp shows 1年前.
			long years = toYears(delta);
			return (years <= 0 ? 1 : years) + ONE_YEAR_AGO;
		}
	}

	private long toSeconds(long date) {
		return date / 1000L;
	}

	private long toMinutes(long date) {
		return toSeconds(date) / 60L;
	}

	private long toHours(long date) {
		return toMinutes(date) / 60L;
	}

	private long toDays(long date) {
		return toHours(date) / 24L;
	}

	private long toMonths(long date) {
		return toDays(date) / 30L;
	}

	private long toYears(long date) {
		return toMonths(date) / 12L;
	}
}
