package com.ixsavel.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView for the full-screen media viewers: the picture starts fitted to the view, can be
 * pinched up to MAX_ZOOM times that size and, once zoomed, dragged around. While the zoomed
 * picture can still move sideways the view claims horizontal scrolling, so an enclosing
 * ViewPager turns the page only when the picture's edge has been reached.
 */
public class TouchImageView extends AppCompatImageView
{
    private static final float MAX_ZOOM = 4f;

    private final Matrix imageMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private final ScaleGestureDetector scaleDetector;

    // Zoom relative to the fitted picture; 1 is fitted.
    private float currentZoom = 1f;
    private float lastFocusX, lastFocusY;

    public TouchImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, currentZoom * detector.getScaleFactor()));
                float factor = newZoom / currentZoom;
                currentZoom = newZoom;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepImageInView();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Centres the picture at the largest size that fits the view and resets the zoom. Nothing
     * happens until both the view and the drawable have a size.
     */
    private void fitImage()
    {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
        {
            return;
        }
        float drawableWidth = drawable.getIntrinsicWidth();
        float drawableHeight = drawable.getIntrinsicHeight();
        float scale = Math.min(getWidth() / drawableWidth, getHeight() / drawableHeight);

        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - drawableWidth * scale) / 2f, (getHeight() - drawableHeight * scale) / 2f);
        currentZoom = 1f;
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        scaleDetector.onTouchEvent(event);

        // The drag follows the centre of all pointers still down, so it goes on smoothly while
        // fingers are added or lifted.
        int action = event.getActionMasked();
        int skipIndex = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++)
        {
            if (i == skipIndex) continue;
            sumX += event.getX(i);
            sumY += event.getY(i);
            count++;
        }
        float focusX = sumX / count;
        float focusY = sumY / count;

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                lastFocusX = focusX;
                lastFocusY = focusY;
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentZoom > 1f)
                {
                    imageMatrix.postTranslate(focusX - lastFocusX, focusY - lastFocusY);
                    keepImageInView();
                }
                lastFocusX = focusX;
                lastFocusY = focusY;
                break;
        }
        return true;
    }

    /**
     * A picture side smaller than the view is centred on it; a larger one may not leave a gap at
     * either edge.
     */
    private void keepImageInView()
    {
        Drawable drawable = getDrawable();
        if (drawable == null)
        {
            return;
        }
        imageMatrix.getValues(matrixValues);
        float scale = matrixValues[Matrix.MSCALE_X];
        float dx = correction(matrixValues[Matrix.MTRANS_X], drawable.getIntrinsicWidth() * scale, getWidth());
        float dy = correction(matrixValues[Matrix.MTRANS_Y], drawable.getIntrinsicHeight() * scale, getHeight());
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
    }

    private static float correction(float trans, float contentSize, float viewSize)
    {
        if (contentSize <= viewSize)
        {
            return (viewSize - contentSize) / 2f - trans;
        }
        if (trans > 0)
        {
            return -trans;
        }
        if (trans + contentSize < viewSize)
        {
            return viewSize - (trans + contentSize);
        }
        return 0;
    }

    @Override
    public boolean canScrollHorizontally(int direction)
    {
        Drawable drawable = getDrawable();
        if (drawable == null || currentZoom <= 1f)
        {
            return false;
        }
        imageMatrix.getValues(matrixValues);
        float trans = matrixValues[Matrix.MTRANS_X];
        float contentWidth = drawable.getIntrinsicWidth() * matrixValues[Matrix.MSCALE_X];
        if (direction < 0)
        {
            return trans < -1f;
        }
        return trans + contentWidth > getWidth() + 1f;
    }
}
