/*
 * Stand-in for Qiniu's UpCompletionHandler (the storage SDK cannot be had here): the answer of
 * UploadManager.put, given on the main thread.
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
	void complete(String key, ResponseInfo info, JSONObject response);
}
