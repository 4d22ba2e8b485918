/*
 * Stand-in for MobTech SMSSDK (the SMS SDK cannot be had here). getVerificationCode makes a
 * random 4-digit code for the phone and "sends" it as a log line under tag "SMSSDK"
 * ("验证码 <phone>: <code>"); submitVerificationCode compares with it. Both answer every
 * registered EventHandler on the main thread; a wrong code answers RESULT_ERROR with a Throwable
 * whose message is JSON {status, detail}.
 */
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {

	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static String appKey, appSecret;
	private static List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static Map<String, String> codes = new HashMap<String, String>();
	private static Random random = new Random();

	public static void initSDK(Context context, String key, String secret) {
		appKey = key;
		appSecret = secret;
	}

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.valueOf(1000 + random.nextInt(9000));
		codes.put(phone, code);
		Log.i("SMSSDK", "验证码 " + phone + ": " + code);
		answer(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, true);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		if (code != null && code.equals(codes.get(phone))) {
			codes.remove(phone);
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("country", country);
			data.put("phone", phone);
			answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
		} else {
			answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("{\"status\":468,\"detail\":\"验证码错误\"}"));
		}
	}

	private static void answer(final int event, final int result, final Object data) {
		final List<EventHandler> to = new ArrayList<EventHandler>(handlers);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (EventHandler h : to) {
					h.afterEvent(event, result, data);
				}
			}
		});
	}
}
