/*
 * Stand-in for RongCloud IMLib's RongIMClient (the IM SDK cannot be had here): only the connect
 * callback types that RongIM.connect answers through.
 */
package io.rong.imlib;

public class RongIMClient {

	/** 连接回调 */
	public static abstract class ConnectCallback {

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);

		public abstract void onTokenIncorrect();
	}

	/** Error codes: the in-process stand-in never fails to connect, so none is defined. */
	public enum ErrorCode {
	}
}
