/*
 * A PhotoView whose resetZoom sets the scale back to the view's minimum scale, undoing any pinch
 * or double-tap zoom.
 */
package com.brametra.tools3;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

/**
 * 可缩放的图片（双指缩放、双击放大），基于PhotoView
 */
public class ImageShowView extends PhotoView {

	public ImageShowView(Context context) {
		super(context);
	}

	public ImageShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 恢复原始大小 */
	public void resetZoom() {
		setScale(getMinimumScale());
	}
}
