package com.ixsavel.imagezoomcrop.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixsavel.imagezoomcrop.cropoverlay.CropOverlayView;
import com.ixsavel.imagezoomcrop.photoview.gestures.GestureDetector;
import com.ixsavel.imagezoomcrop.photoview.gestures.OnGestureListener;

/**
 * Zoomable image under the crop frame. Scales are absolute (screen pixels per image pixel) and
 * kept between the minimum and maximum scale; the picture is dragged, flung and pinched, a
 * double tap steps through minimum, medium and maximum scale, and it is never let go so far that
 * the crop frame would show anything but picture (a picture smaller than the frame is centred on
 * it). The frame comes from the IGetImageBounds listener; until that reports one, the frame
 * CropOverlayView would lay out over this view (or over the screen, before layout) is used.
 */
public class PhotoView extends AppCompatImageView implements OnGestureListener {
    private static final float DEFAULT_MIN_SCALE = 1f;
    private static final float DEFAULT_MEDIUM_SCALE = 2f;
    private static final float DEFAULT_MAX_SCALE = 3f;
    private static final long ZOOM_DURATION = 200;

    private final Matrix drawMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private final GestureDetector scaleDragDetector;
    private final android.view.GestureDetector tapDetector;
    private IGetImageBounds imageBoundsListener;
    private FlingRunnable currentFling;

    private float minScale = DEFAULT_MIN_SCALE;
    private float mediumScale = DEFAULT_MEDIUM_SCALE;
    private float maxScale = DEFAULT_MAX_SCALE;
    // Scale the next drawable is shown at, centred on the frame.
    private float startScale = DEFAULT_MIN_SCALE;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDragDetector = new ScaleDragDetector(context);
        scaleDragDetector.setOnGestureListener(this);
        tapDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                float target = scale < mediumScale ? mediumScale : scale < maxScale ? maxScale : minScale;
                zoomTo(target, e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setImageBoundsListener(IGetImageBounds listener) {
        this.imageBoundsListener = listener;
    }

    /**
     * Back to the default scales with no zoom or offset, ready for a new picture.
     */
    public void reset() {
        cancelFling();
        minScale = DEFAULT_MIN_SCALE;
        mediumScale = DEFAULT_MEDIUM_SCALE;
        maxScale = DEFAULT_MAX_SCALE;
        startScale = DEFAULT_MIN_SCALE;
        drawMatrix.reset();
        setImageMatrix(drawMatrix);
    }

    /**
     * Minimum scale at which the whole picture fits inside the crop frame.
     */
    public void setMinimumScaleToFit2(Drawable drawable) {
        Rect frame = getCropBounds();
        minScale = Math.min(frame.width() / (float) drawable.getIntrinsicWidth(),
                frame.height() / (float) drawable.getIntrinsicHeight());
    }

    /**
     * Minimum scale at which the picture just covers the crop frame; returns it.
     */
    public float setMinimumScaleToFit(Drawable drawable) {
        Rect frame = getCropBounds();
        minScale = Math.max(frame.width() / (float) drawable.getIntrinsicWidth(),
                frame.height() / (float) drawable.getIntrinsicHeight());
        return minScale;
    }

    public void setMaximumScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setMediumScale(float mediumScale) {
        this.mediumScale = mediumScale;
    }

    /**
     * Shows the picture at this scale, centred on the crop frame; it also applies to a drawable
     * set afterwards.
     */
    public void setScale(float scale) {
        startScale = scale;
        if (getDrawable() != null) {
            centerOnFrame(scale);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null) {
            centerOnFrame(startScale);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (getDrawable() != null) {
            centerOnFrame(getScale());
        }
    }

    /**
     * The part of the picture inside the crop frame, in the bitmap's own pixels.
     */
    public Bitmap getCroppedImage() {
        Drawable drawable = getDrawable();
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        Matrix inverse = new Matrix();
        drawMatrix.invert(inverse);
        RectF area = new RectF(getCropBounds());
        inverse.mapRect(area);

        // The drawable may be density-scaled against its bitmap.
        float toBitmapX = bitmap.getWidth() / (float) drawable.getIntrinsicWidth();
        float toBitmapY = bitmap.getHeight() / (float) drawable.getIntrinsicHeight();
        int left = Math.max(0, Math.round(area.left * toBitmapX));
        int top = Math.max(0, Math.round(area.top * toBitmapY));
        int right = Math.min(bitmap.getWidth(), Math.round(area.right * toBitmapX));
        int bottom = Math.min(bitmap.getHeight(), Math.round(area.bottom * toBitmapY));
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            cancelFling();
        }
        tapDetector.onTouchEvent(event);
        scaleDragDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        drawMatrix.postTranslate(dx, dy);
        keepFrameCovered();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        currentFling = new FlingRunnable(getContext());
        currentFling.fling((int) velocityX, (int) velocityY);
        postOnAnimation(currentFling);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        float target = Math.max(minScale, Math.min(maxScale, scale * scaleFactor));
        drawMatrix.postScale(target / scale, target / scale, focusX, focusY);
        keepFrameCovered();
    }

    private float getScale() {
        drawMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    private Rect getCropBounds() {
        if (imageBoundsListener != null) {
            Rect bounds = imageBoundsListener.getImageBounds();
            if (bounds != null && !bounds.isEmpty()) {
                return bounds;
            }
        }
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        return CropOverlayView.getFrameRect(getContext(), width, height);
    }

    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    private void centerOnFrame(float scale) {
        Drawable drawable = getDrawable();
        Rect frame = getCropBounds();
        drawMatrix.setScale(scale, scale);
        drawMatrix.postTranslate(frame.exactCenterX() - drawable.getIntrinsicWidth() * scale / 2f,
                frame.exactCenterY() - drawable.getIntrinsicHeight() * scale / 2f);
        setImageMatrix(drawMatrix);
    }

    /**
     * Moves the picture back so it covers the frame on both axes (or is centred on it along an
     * axis where it is smaller), then shows it.
     */
    private void keepFrameCovered() {
        RectF rect = getDisplayRect();
        Rect frame = getCropBounds();
        drawMatrix.postTranslate(coverCorrection(rect.left, rect.right, frame.left, frame.right),
                coverCorrection(rect.top, rect.bottom, frame.top, frame.bottom));
        setImageMatrix(drawMatrix);
    }

    private static float coverCorrection(float start, float end, float frameStart, float frameEnd) {
        if (end - start <= frameEnd - frameStart) {
            return (frameStart + frameEnd) / 2f - (start + end) / 2f;
        }
        if (start > frameStart) {
            return frameStart - start;
        }
        if (end < frameEnd) {
            return frameEnd - end;
        }
        return 0;
    }

    private void zoomTo(final float targetScale, final float focusX, final float focusY) {
        final float fromScale = getScale();
        final long startTime = System.currentTimeMillis();
        postOnAnimation(new Runnable() {
            @Override
            public void run() {
                float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) ZOOM_DURATION);
                float scale = fromScale + (targetScale - fromScale) * t;
                float factor = scale / getScale();
                drawMatrix.postScale(factor, factor, focusX, focusY);
                keepFrameCovered();
                if (t < 1f) {
                    postOnAnimation(this);
                }
            }
        });
    }

    private void cancelFling() {
        if (currentFling != null) {
            currentFling.cancel();
            currentFling = null;
        }
    }

    /**
     * Glides the picture after a fling, within the offsets that keep the frame covered.
     */
    private class FlingRunnable implements Runnable {
        private final OverScroller scroller;
        private int currentX, currentY;

        FlingRunnable(Context context) {
            scroller = new OverScroller(context);
        }

        void fling(int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            Rect frame = getCropBounds();
            currentX = Math.round(rect.left);
            currentY = Math.round(rect.top);
            int minX = Math.min(currentX, Math.round(frame.right - rect.width()));
            int maxX = Math.max(currentX, frame.left);
            int minY = Math.min(currentY, Math.round(frame.bottom - rect.height()));
            int maxY = Math.max(currentY, frame.top);
            scroller.fling(currentX, currentY, velocityX, velocityY, minX, maxX, minY, maxY);
        }

        void cancel() {
            scroller.forceFinished(true);
        }

        @Override
        public void run() {
            if (scroller.isFinished() || !scroller.computeScrollOffset()) {
                return;
            }
            int newX = scroller.getCurrX();
            int newY = scroller.getCurrY();
            drawMatrix.postTranslate(newX - currentX, newY - currentY);
            keepFrameCovered();
            currentX = newX;
            currentY = newY;
            postOnAnimation(this);
        }
    }

    /**
     * Pinch through ScaleGestureDetector; one or more fingers drag, following the centre of the
     * pointers once it has moved past the touch slop; lifting the last finger after a drag faster
     * than the minimum fling velocity flings.
     */
    private static class ScaleDragDetector implements GestureDetector {
        private final ScaleGestureDetector scaleDetector;
        private final float touchSlop;
        private final float minimumVelocity;
        private OnGestureListener listener;
        private VelocityTracker velocityTracker;
        private float lastX, lastY;
        private boolean isDragging;

        ScaleDragDetector(Context context) {
            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            minimumVelocity = configuration.getScaledMinimumFlingVelocity();
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float factor = detector.getScaleFactor();
                    if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                        return false;
                    }
                    listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });
        }

        @Override
        public void setOnGestureListener(OnGestureListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isScaling() {
            return scaleDetector.isInProgress();
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            scaleDetector.onTouchEvent(ev);

            int action = ev.getActionMasked();
            int skipIndex = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
            float sumX = 0, sumY = 0;
            int count = 0;
            for (int i = 0; i < ev.getPointerCount(); i++) {
                if (i == skipIndex) continue;
                sumX += ev.getX(i);
                sumY += ev.getY(i);
                count++;
            }
            float x = sumX / count;
            float y = sumY / count;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(ev);
                    isDragging = false;
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = x - lastX;
                    float dy = y - lastY;
                    if (!isDragging) {
                        isDragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                    }
                    if (isDragging) {
                        listener.onDrag(dx, dy);
                        lastX = x;
                        lastY = y;
                        velocityTracker.addMovement(ev);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (isDragging && !isScaling()) {
                        velocityTracker.addMovement(ev);
                        velocityTracker.computeCurrentVelocity(1000);
                        float vX = velocityTracker.getXVelocity();
                        float vY = velocityTracker.getYVelocity();
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minimumVelocity) {
                            listener.onFling(lastX, lastY, vX, vY);
                        }
                    }
                    velocityTracker.recycle();
                    velocityTracker = null;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    velocityTracker.recycle();
                    velocityTracker = null;
                    break;
            }
            return true;
        }
    }
}
