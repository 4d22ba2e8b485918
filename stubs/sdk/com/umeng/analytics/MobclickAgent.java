/*
 * Stand-in for Umeng's MobclickAgent (the analytics SDK cannot be had here): every call does
 * nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public enum EScenarioType {
		E_UM_NORMAL
	}

	public static class UMAnalyticsConfig {
		public UMAnalyticsConfig(Context context, String appKey, String channelId) {
		}
	}

	public static void setScenarioType(Context context, EScenarioType type) {
	}

	public static void startWithConfigure(UMAnalyticsConfig config) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
