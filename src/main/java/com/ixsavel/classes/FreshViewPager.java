package com.ixsavel.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that ignores swipes unless paging is turned on, and always changes pages without
 * animation.
 */
public class FreshViewPager extends ViewPager {
    /**
     * Off by default, so a new pager moves only when setCurrentItem is called.
     */
    private boolean isPagingEnabled =false;

    public FreshViewPager(Context context) {
        super(context);
    }

    public FreshViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter mAdaptor)
    {
        // Each new adapter starts on page 0.
        super.setAdapter(mAdaptor);
        setCurrentItem(0);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // put a check first and need not call the super if the paging is disabled
        return this.isPagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // put a check first and need not call the super if the paging is disabled
        return this.isPagingEnabled && super.onInterceptTouchEvent(event);
    }


    // if you need to show a smooth scrolling, call super.setCurrentItem(item, true);
    @Override
    public void setCurrentItem(int item) {
        // Always jumps without the scroll animation.
        setCurrentItem(item, false);
    }

    // If need to enable the paging from outside of the view.
    public void setPagingEnabled(boolean enabled) {
        this.isPagingEnabled = enabled;
    }
}
