/*
 * Contract: consume MotionEvents, report scaling state, and notify the OnGestureListener given to
 * setOnGestureListener.
 */
package com.ixsavel.imagezoomcrop.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
