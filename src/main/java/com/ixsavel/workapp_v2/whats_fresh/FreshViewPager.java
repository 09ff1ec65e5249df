/*
 * A ViewPager whose swiping stays off until setPagingEnabled(true) is called, so while it is off
 * only code can change pages. Every single-argument setCurrentItem call jumps without animation,
 * and setting an adapter goes through that call to show the first page at once.
 */
package com.ixsavel.workapp_v2.whats_fresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class FreshViewPager extends ViewPager {

    private boolean isPagingEnabled = false;

    public FreshViewPager(Context context) {
        super(context);
    }

    public FreshViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        setCurrentItem(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The && short-circuits, so super never sees the event while paging is off.
        return this.isPagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.isPagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    public void setPagingEnabled(boolean enabled) {
        this.isPagingEnabled = enabled;
    }

}
