package com.ixsavel.utils;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for panels that come in or go out from the right or the bottom edge, such as
 * the voice-recording bar and the birth-year picker. Each call returns a new animation, so callers
 * can set their own listener on it.
 */
public class AppAnimation {

    private static final long DURATION = 300;

    public static Animation inFromRightAnimation() {
        return slide(1.0f, 0.0f, 0.0f, 0.0f);
    }

    public static Animation outToRightAnimation() {
        return slide(0.0f, 1.0f, 0.0f, 0.0f);
    }

    public static Animation inFromBottomAnimation() {
        return slide(0.0f, 0.0f, 1.0f, 0.0f);
    }

    public static Animation outToBottomAnimation() {
        return slide(0.0f, 0.0f, 0.0f, 1.0f);
    }

    /**
     * Distances are fractions of the parent's width and height.
     */
    private static Animation slide(float fromX, float toX, float fromY, float toY) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
        animation.setDuration(DURATION);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }
}
