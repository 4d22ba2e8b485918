/*
 * Stand-in for Qiniu's UploadOptions (the storage SDK cannot be had here): the app passes none.
 */
package com.qiniu.android.storage;

public class UploadOptions {
}
