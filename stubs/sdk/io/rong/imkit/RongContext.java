/*
 * Stand-in for RongCloud IMKit's RongContext (the IM SDK cannot be had here): the application
 * context the IM service was initialised with.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

public class RongContext extends ContextWrapper {

	private static RongContext instance;

	private RongContext(Context base) {
		super(base);
	}

	static void init(Context context) {
		if (instance == null) {
			instance = new RongContext(context.getApplicationContext());
		}
	}

	public static RongContext getInstance() {
		return instance;
	}
}
