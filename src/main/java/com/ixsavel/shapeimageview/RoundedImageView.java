/*
 * The clip path is rebuilt from the view's size in onSizeChanged and read in onDraw, so the
 * rounded corners follow any resize.
 */
package com.ixsavel.shapeimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView whose picture is clipped to its bounds with rounded corners.
 */
public class RoundedImageView extends AppCompatImageView
{
    private static final float CORNER_RADIUS_DP = 10f;

    private final Path clipPath = new Path();

    public RoundedImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius is in pixels: 10 dp at density 3 gives 30 px.
        float radius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Saving before clipping and restoring afterwards limits the clip to the picture drawn by
        // super.onDraw, not to later drawing on the same canvas.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
