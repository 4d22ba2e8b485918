/*
 * A TextView that paints its text through a moving gradient while shimmering. setShimmering and
 * setProgress store state and invalidate; onDraw builds a text-colour, white, text-colour gradient
 * one view-width wide, shifts it by 2·width·progress and sets it as the paint's shader, or clears
 * the shader when off. onSizeChanged drops the gradient so the next draw rebuilds it for the new
 * width.
 */
package com.brametra.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 闪光文字：一道亮光从左到右扫过文字，由Shimmer驱动
 */
public class ShimmerTextView extends TextView {
	private final Matrix mMatrix = new Matrix();
	private LinearGradient mGradient;
	private boolean mShimmering = false;
	/** 亮光的位置，0到1 */
	private float mProgress = 0;

	public ShimmerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void setShimmering(boolean shimmering) {
		mShimmering = shimmering;
		invalidate();
	}

	void setProgress(float progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		// Before layout the width is 0, so the gradient is not built until the view has a size.
		if (mShimmering && w > 0) {
			// The cached gradient keeps the text colour it was built with until the next size
			// change.
			if (mGradient == null) {
				int color = getCurrentTextColor();
				mGradient = new LinearGradient(-w, 0, 0, 0, new int[] { color, Color.WHITE, color },
						new float[] { 0, 0.5f, 1 }, Shader.TileMode.CLAMP);
			}
			// 亮光从文字左边外移到右边外
			mMatrix.setTranslate(2 * w * mProgress, 0);
			// The gradient spans x = -w..0, so progress 0 keeps it left of the text and progress 1
			// moves it by 2w to w..2w; at 0.5 the white centre sits at w/2.
			mGradient.setLocalMatrix(mMatrix);
			getPaint().setShader(mGradient);
		} else {
			getPaint().setShader(null);
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mGradient = null;
	}
}
