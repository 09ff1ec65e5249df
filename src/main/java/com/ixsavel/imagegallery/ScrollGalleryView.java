package com.ixsavel.imagegallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontally scrolling picture strip. The v2 view screens only declare a field of this type;
 * their galleries are WorkAppGalleryView and ViewGalleryLayout.
 */
public class ScrollGalleryView extends HorizontalScrollView
{
    public ScrollGalleryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
