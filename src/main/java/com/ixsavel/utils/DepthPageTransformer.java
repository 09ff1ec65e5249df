/*
 * Animates ViewPager page changes with a depth effect. The page being swiped away to the left
 * slides normally, while the page coming in from the right stays in place behind it, fading in and
 * growing to full size.
 */
package com.ixsavel.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        // Only alpha is set for off-screen pages; their translation and scale are reset when they
        // re-enter the range [-1,0].
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);
        }
        else if (position <= 0) { // [-1,0]
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        }
        else if (position <= 1) { // (0,1]
            view.setAlpha(1 - position);
            // Offsetting by -position page widths cancels the pager's own slide, so the page stays
            // still. At position 0.5 it gets alpha 0.5 and scale 0.75 + 0.25 × 0.5 = 0.875.
            view.setTranslationX(pageWidth * -position);
            float scaleFactor = MIN_SCALE
                    + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }
        else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
