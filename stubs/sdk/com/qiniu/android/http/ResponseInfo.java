/*
 * Stand-in for Qiniu's ResponseInfo (the storage SDK cannot be had here): the HTTP status of an
 * upload (-1 when it never reached the host) and its error text.
 */
package com.qiniu.android.http;

public class ResponseInfo {

	public final int statusCode;
	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	public boolean isOK() {
		return statusCode == 200 && error == null;
	}

	@Override
	public String toString() {
		return "{ResponseInfo:status:" + statusCode + ", error:" + error + "}";
	}
}
