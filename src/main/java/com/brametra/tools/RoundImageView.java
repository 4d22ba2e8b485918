/*
 * Overrides the drawShape hook of CircleImageView to fill the whole w×h area as a rounded
 * rectangle with the supplied paint.
 */
package com.brametra.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 圆角图片：与圆形图片相同的画法，形状为圆角矩形
 */
public class RoundImageView extends CircleImageView {
	/**
	 * Reused on every draw, so drawShape allocates nothing.
	 */
	private final RectF mRect = new RectF();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawShape(Canvas canvas, Paint paint, int w, int h) {
		// An 8dp corner radius in pixels, e.g. 16px at density 2.0.
		float radius = 8 * getResources().getDisplayMetrics().density;
		mRect.set(0, 0, w, h);
		canvas.drawRoundRect(mRect, radius, radius, paint);
	}
}
