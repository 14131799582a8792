/*
 * Builds `TranslateAnimation`s that decelerate toward their end.
 */
package com.solviro.widget.pager;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * The page-slide animations of ReadViewPager.
 */
public class AnimUtil {

	private static final int DURATION = 300;

	/**
	 * Uses the default 300 ms duration.
	 */
	public static Animation getTranslateAnimation(float fromX, float toX, float fromY, float toY) {
		return getTranslateAnimation(fromX, toX, fromY, toY, DURATION);
	}

	/**
	 * With float arguments, the deltas are in pixels relative to the view's own position.
	 */
	public static Animation getTranslateAnimation(float fromX, float toX, float fromY, float toY, int duration) {
		Animation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		animation.setDuration(duration);
		animation.setInterpolator(new DecelerateInterpolator());
		return animation;
	}
}
