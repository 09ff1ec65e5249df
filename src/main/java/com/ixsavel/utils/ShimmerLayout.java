/*
 * Draws a moving highlight over a FrameLayout's children. startShimmerAnimation runs a repeating
 * ValueAnimator from 0 to 1, and each update stores sweepFraction and invalidates. dispatchDraw
 * then paints the children into an offscreen layer and paints a gradient band over them with
 * SRC_ATOP, placed by that fraction. isAnimationStarted decides whether dispatchDraw adds the
 * band, and whether attaching the view again restarts the animator that onDetachedFromWindow
 * cancelled. The colour and angle setters only invalidate, so a change shows on the next frame.
 */
package com.ixsavel.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * Loading skeleton: a FrameLayout whose children (grey placeholder shapes) are crossed by a band
 * of shimmerColor sweeping from left to right, tilted by shimmerAngle degrees. The band is drawn
 * only over the children's pixels, so the gaps between placeholders stay clear.
 */
public class ShimmerLayout extends FrameLayout
{
    /**
     * One full sweep from the start position to the end position takes this many milliseconds.
     */
    private static final int ANIMATION_DURATION = 1500;

    private int shimmerColor = Color.WHITE;
    private int shimmerAngle = 0;
    private float sweepFraction = 0f;
    private boolean isAnimationStarted = false;
    private ValueAnimator shimmerAnimator;

    private final Paint shimmerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shimmerMatrix = new Matrix();

    public ShimmerLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // SRC_ATOP paints only where the layer already holds pixels, so the band shows only on
        // what the children drew.
        shimmerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    public void setShimmerColor(int shimmerColor)
    {
        this.shimmerColor = shimmerColor;
        invalidate();
    }

    public void setShimmerAngle(int shimmerAngle)
    {
        this.shimmerAngle = shimmerAngle;
        invalidate();
    }

    public void startShimmerAnimation()
    {
        isAnimationStarted = true;
        // The animator is built once and then reused by later starts.
        if (shimmerAnimator == null)
        {
            shimmerAnimator = ValueAnimator.ofFloat(0f, 1f);
            shimmerAnimator.setDuration(ANIMATION_DURATION);
            shimmerAnimator.setRepeatCount(ValueAnimator.INFINITE);
            shimmerAnimator.setInterpolator(new LinearInterpolator());
            shimmerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    sweepFraction = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        // An infinite animator stays started while it runs, so a second call does not throw the
        // sweep back to the left.
        if (!shimmerAnimator.isStarted())
        {
            shimmerAnimator.start();
        }
    }

    public void stopShimmerAnimation()
    {
        isAnimationStarted = false;
        if (shimmerAnimator != null)
        {
            shimmerAnimator.cancel();
        }
        // Invalidating redraws once without the band, because dispatchDraw now takes the plain
        // path.
        invalidate();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Restarts an animation that was running when the view was detached; a view that was never
        // started stays still.
        if (isAnimationStarted)
        {
            startShimmerAnimation();
        }
    }

    /**
     * The endless animator is paused while detached and picked up again on attach.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        if (shimmerAnimator != null)
        {
            shimmerAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        int width = getWidth();
        int height = getHeight();
        // A view with no area has nothing to shade, so the children are drawn normally.
        if (!isAnimationStarted || width == 0 || height == 0)
        {
            super.dispatchDraw(canvas);
            return;
        }

        // The layer gives the children their own transparent surface, which SRC_ATOP needs to tell
        // drawn pixels from empty ones.
        int saveCount = canvas.saveLayer(0, 0, width, height, null);
        super.dispatchDraw(canvas);

        // The band is half the width; its slant shifts the top and bottom edges by
        // height * tan(angle), so the sweep starts and ends that much further out.
        float bandWidth = width / 2f;
        float slant = (float) Math.abs(height * Math.tan(Math.toRadians(shimmerAngle)));
        float start = -bandWidth - slant;
        float end = width + slant;

        // The same colour with its alpha cleared, so the band fades from transparent at its edges
        // to full shimmerColor in the middle.
        int clearColor = shimmerColor & 0x00FFFFFF;
        LinearGradient gradient = new LinearGradient(0, 0, bandWidth, 0,
                new int[] { clearColor, shimmerColor, clearColor }, null, Shader.TileMode.CLAMP);
        // The rotation is applied first, about the origin, and the translation then moves the
        // tilted band along x.
        shimmerMatrix.setRotate(shimmerAngle);
        // Example: width 400, height 200 and angle 0 give a band of 200 and a slant of 0, so the
        // band runs from -200..0 at fraction 0 to 400..600 at fraction 1, off the view at both
        // ends.
        shimmerMatrix.postTranslate(start + (end - start) * sweepFraction, 0);
        gradient.setLocalMatrix(shimmerMatrix);
        shimmerPaint.setShader(gradient);

        canvas.drawRect(0, 0, width, height, shimmerPaint);
        // Restoring merges the layer, holding the children and the band, onto the real canvas.
        canvas.restoreToCount(saveCount);
    }
}
