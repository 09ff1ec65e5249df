package com.ixsavel.chipbubbletext;

import android.content.Context;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

public class ChipBubbleOnTouchListner implements View.OnTouchListener{

	private MultiAutoCompleteTextView autoCompleteTextView;
	

	
	/**
	 * Keeps the text view whose scroll offset is used; the context is not used.
	 * @param autoCompleteTextView
	 * @param context
	 */
	public ChipBubbleOnTouchListner(MultiAutoCompleteTextView autoCompleteTextView,Context context) {
		this.autoCompleteTextView = autoCompleteTextView;
		
	}
	
	/**
	 * Prints the text offset at the touched x position on the first line.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		MultiAutoCompleteTextView _field = (MultiAutoCompleteTextView)v;
		Layout _layout = _field.getLayout() ;
		
		float x = event.getX();
		// Adds the horizontal scroll so that x is in layout coordinates. The scroll is read from
		// the constructor's view, not from v.
		x += autoCompleteTextView.getScrollX();
		int line = 0;
		
		int off = _layout.getOffsetForHorizontal(line, x); //offset at the touched position
		System.out.println(off);
		
		// Returning true consumes the touch, so the view neither places the cursor nor fires its
		// click listener.
		return true;
	}
	
}
