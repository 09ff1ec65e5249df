package com.ixsavel.workapp_v2.home.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.widget.NestedScrollView;

import com.ixsavel.utils.Logger;

import java.util.EventListener;

//class is used for disable scrolling of nestedScrollView

public class LockableScrollView extends NestedScrollView {

    public LockableScrollView(Context context) {
        super(context);
    }

    public LockableScrollView(Context context,
                              AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    // true if we can scroll (not locked)
    // false if we cannot scroll (locked)
    private static boolean mScrollable = true;
    /**
     * mScrollable and the back listener are static, so they are shared by every
     * LockableScrollView. Setting one from any instance replaces it for all.
     * The scroll listener belongs to each instance.
     */
    private ScrollListener scrollListener=null;
    private static BackClickListener backClickListener=null;

    public static void setScrollingEnabled(boolean enabled)
    {
        mScrollable = enabled;
    }


    // call this method to check if scrolling is enabled or disable
    public static boolean isScrollable()
    {
        return mScrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When locked, returning false for ACTION_DOWN means this view gets no further events of
        // that gesture.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // if we can scroll pass the event to the superclass
                if (mScrollable) return super.onTouchEvent(ev);
                // only continue to handle the touch event if scrolling enabled
                return mScrollable; // mScrollable is always false at this point
            default:
                return super.onTouchEvent(ev);
        }
    }

    /**
     * When locked, touches are never intercepted, so children still receive them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Don't do anything with intercepted touch events if
        // we are not scrollable
        if (!mScrollable) return false;
        else return super.onInterceptTouchEvent(ev);


    }

    @Override
    public ViewTreeObserver getViewTreeObserver() {
        return super.getViewTreeObserver();
    }

    public void setScrollListener(ScrollListener scrollListener)
    {
        this.scrollListener=scrollListener;
    }

    @Override
    public void setClipChildren(boolean clipChildren) {
        // Clipping of children is always turned off, whatever value is passed in.
        super.setClipChildren(false);
    }

    @Override
    public void setFocusable(int focusable) {
        // not focusable on Android Oreo and above
        super.setFocusable(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? View.NOT_FOCUSABLE : focusable);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        Log.d("Scroll_Change_Check", "onScrollChanged: ");
        // The scroll listener is told about every change before the bottom check runs.
        if(null!=scrollListener)
            scrollListener.onVerticallScrolled(l,t,oldl,oldt);
        // Grab the last child placed in the ScrollView.
        View view = getChildAt(getChildCount() - 1);

        // Calculate the scrolldiff
        int scrolldiff = (view.getBottom() - (getHeight() + getScrollY() + view.getPaddingBottom()));

        // Example: last child bottom 2000, view height 800, scrollY 1200, padding 0 gives 0, so
        // the bottom counts as reached. This fires on every scroll change while at the bottom, not
        // once.
        if( scrolldiff <= 0 ){
            if(null!=scrollListener)
                scrollListener.onBottomRached();
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back listener is notified once per back key release, before normal handling runs.
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP) {
            Logger.errorLog("Lock","Back Pressed");
            if(null!=backClickListener) {
                backClickListener.onBackPressed();
            }
        }
        return super.dispatchKeyEvent(event);
    }


    public static void setBackListener(BackClickListener backListener)
    {
        backClickListener =backListener;
    }

    public interface BackClickListener extends EventListener {
        public void onBackPressed();
    }

    public interface ScrollListener extends EventListener {
        void onVerticallScrolled(int l, int t, int oldl, int oldt);
        void onBottomRached();
    }
}
