package com.ixsavel.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager whose scrolling can be switched off, so a list placed inside a
 * scroll view lets the outer view do the scrolling. Scrolling is on until setScrollEnabled(false).
 */
public class NonScrollLayoutManager extends LinearLayoutManager
{
    private boolean isScrollEnabled = true;

    public NonScrollLayoutManager(Context context)
    {
        super(context);
    }

    public void setScrollEnabled(boolean flag)
    {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically()
    {
        return isScrollEnabled && super.canScrollVertically();
    }
}
