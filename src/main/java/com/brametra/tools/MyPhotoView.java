/*
 * A PhotoView with one extra method, which displays a Bitmap by passing it to setImageBitmap.
 */
package com.brametra.tools;

import android.content.Context;
import android.graphics.Bitmap;

import uk.co.senab.photoview.PhotoView;

/**
 * 自定义图片缩放显示框
 */
public class MyPhotoView extends PhotoView {

	public MyPhotoView(Context context) {
		super(context);
	}

	public void setImage(Bitmap bit){
		super.setImageBitmap(bit);
	}
	
}
