/*
 * Validates phone numbers with matches(), which needs the whole string to fit: "13812345678"
 * passes, "12812345678" and 12-digit strings fail.
 */
package com.brametra.tools;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegularExpression {
	/** 大陆手机号：1开头，第二位3-9，共11位数字 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isPhoneNumberValid(String number) {
		return PHONE.matcher(number).matches();
	}
}
