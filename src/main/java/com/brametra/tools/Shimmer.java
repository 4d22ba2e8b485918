/*
 * Drives a ShimmerTextView's sweep: start marks the view as shimmering and runs a 0→1 float
 * animator lasting 1.5 s that repeats without end, feeding each value to setProgress; cancel stops
 * the animator and clears the mark.
 */
package com.brametra.tools;

import android.animation.ValueAnimator;

/**
 * 让ShimmerTextView的亮光循环扫过：start开始，cancel停止
 */
public class Shimmer {
	private ValueAnimator animator;
	private ShimmerTextView shimmerView;

	public void start(final ShimmerTextView view) {
		// Stops any sweep still running, possibly on another view, so repeated start calls do not
		// stack animators.
		cancel();
		shimmerView = view;
		view.setShimmering(true);
		animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(1500);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				view.setProgress((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	public void cancel() {
		if (animator != null) {
			animator.cancel();
			animator = null;
			// start sets shimmerView before animator, so it is non-null here.
			shimmerView.setShimmering(false);
		}
	}
}
