package com.ixsavel.workapp_v2.listing.CommonViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager of media pages (galleries, big search rows) that also reports a tap: a touch that
 * ends without having moved more than the touch slop calls the pager's click listener, which a
 * plain ViewPager never does because it consumes the touch.
 */
public class SinglePageViewPager extends ViewPager {

    /**
     * Page change callbacks (onPageScrolled, onPageSelected, onPageScrollStateChanged), set with
     * setOnPageChangeListener.
     */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    private final int touchSlop;
    private float downX, downY;
    private boolean isTap;

    public SinglePageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                isTap = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    isTap = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                isTap = false;
                break;
            case MotionEvent.ACTION_UP:
                if (isTap) {
                    performClick();
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
