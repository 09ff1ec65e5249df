package com.ixsavel.imagezoomcrop.cropoverlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Fixed crop frame drawn over the image of the crop screen: a centred square, FRAME_MARGIN_DP
 * from the nearer pair of sides, with everything outside it dimmed. A logo frame is shown as
 * the circle inside that square; the crop itself stays the square. The overlay takes no
 * touches, so they reach the PhotoView below, where the picture is moved and zoomed.
 */
public class CropOverlayView extends View {
    private static final int FRAME_MARGIN_DP = 24;
    private static final int BORDER_WIDTH_DP = 2;
    private static final int DIM_COLOR = 0xAA000000;

    private final Rect frameRect = new Rect();
    private final Path outsidePath = new Path();
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isLogo = false;

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(DIM_COLOR);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BORDER_WIDTH_DP,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * The square frame of a photo, laid out for the current size of the view.
     */
    public void init(Context context) {
        isLogo = false;
        layoutFrame(context);
    }

    /**
     * The round frame of a logo, laid out for the current size of the view.
     */
    public void initLogo(Context context) {
        isLogo = true;
        layoutFrame(context);
    }

    /**
     * The crop frame in this view's coordinates; empty until init or initLogo has run.
     */
    public Rect getImageBounds() {
        return new Rect(frameRect);
    }

    /**
     * The frame for a view of the given size: the centred square whose side is the shorter
     * side less the margin on both ends. PhotoView uses it too while the overlay is not laid out.
     */
    public static Rect getFrameRect(Context context, int width, int height) {
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FRAME_MARGIN_DP,
                context.getResources().getDisplayMetrics());
        int side = Math.min(width, height) - 2 * margin;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    private void layoutFrame(Context context) {
        frameRect.set(getFrameRect(context, getWidth(), getHeight()));
        outsidePath.reset();
        if (isLogo) {
            outsidePath.addCircle(frameRect.exactCenterX(), frameRect.exactCenterY(), frameRect.width() / 2f, Path.Direction.CW);
        } else {
            outsidePath.addRect(frameRect.left, frameRect.top, frameRect.right, frameRect.bottom, Path.Direction.CW);
        }
        outsidePath.setFillType(Path.FillType.INVERSE_WINDING);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frameRect.isEmpty()) {
            return;
        }
        canvas.drawPath(outsidePath, dimPaint);
        if (isLogo) {
            canvas.drawCircle(frameRect.exactCenterX(), frameRect.exactCenterY(), frameRect.width() / 2f, borderPaint);
        } else {
            canvas.drawRect(frameRect, borderPaint);
        }
    }
}
