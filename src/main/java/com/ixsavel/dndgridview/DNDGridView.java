package com.ixsavel.dndgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Photo grid whose cells a DNDAdapter makes draggable (long press a cell, drop it on another to
 * reorder). Given an exact height it scrolls like any GridView; with wrap_content, as inside the
 * scroll views of the add screens, it grows to show all its rows, since a GridView would
 * otherwise measure a single row there.
 */
public class DNDGridView extends GridView
{
	public DNDGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
		{
			// The largest size a measure spec can carry, so every row is measured.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
