package com.mirotec.client.ui.evaluation.broadcast;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations of the answer panel: in from the top, out to the top, half a second each.
 */
public class AnimationUtil {

	public static Animation showAnimation() {
		return slide(-1f, 0f);
	}

	public static Animation hideAnimation() {
		return slide(0f, -1f);
	}

	private static Animation slide(float fromY, float toY) {
		TranslateAnimation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		a.setDuration(500);
		return a;
	}
}
