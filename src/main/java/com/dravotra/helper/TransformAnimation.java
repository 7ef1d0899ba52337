/*
 * Animates a view's layout height from its height at the moment start() runs to the height given
 * to setNewHeight, over the given duration. setNewHeight must be called before start; otherwise
 * the target is 0 and the view collapses.
 */
package com.dravotra.helper;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Animates a view's height from its current height to a new one, which it keeps.
 */
public class TransformAnimation {

	private final View view;
	private final int duration;
	private int newHeight;

	public TransformAnimation(View view, int duration) {
		this.view = view;
		this.duration = duration;
	}

	public void setNewHeight(int height) {
		newHeight = height;
	}

	public void start() {
		ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), newHeight);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame writes the height into the layout params and requests a layout; the
				// last value stays, so the view keeps the new height after the animation ends.
				view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
				view.requestLayout();
			}
		});
		animator.start();
	}

}
