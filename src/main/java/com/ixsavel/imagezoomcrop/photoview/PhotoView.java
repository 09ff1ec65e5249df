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
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixsavel.imagezoomcrop.cropoverlay.CropOverlayView;
import com.ixsavel.imagezoomcrop.photoview.gestures.GestureDetector;
import com.ixsavel.imagezoomcrop.photoview.gestures.OnGestureListener;

/**
 * Zoomable image under the crop frame. Scales are absolute (screen pixels per image pixel) and
 * kept between the minimum and maximum scale; the picture is dragged and pinched, and it is never
 * let go so far that the crop frame would show anything but picture (a picture smaller than the
 * frame is centred on it). The frame comes from the IGetImageBounds listener; until that reports one, the frame
 * CropOverlayView would lay out over this view (or over the screen, before layout) is used.
 */
public class PhotoView extends AppCompatImageView implements OnGestureListener {
    private static final float DEFAULT_MIN_SCALE = 1f;
    private static final float DEFAULT_MAX_SCALE = 3f;

    private final Matrix drawMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private final GestureDetector scaleDragDetector;
    private IGetImageBounds imageBoundsListener;

    private float minScale = DEFAULT_MIN_SCALE;
    private float maxScale = DEFAULT_MAX_SCALE;
    // Scale the next drawable is shown at, centred on the frame.
    private float startScale = DEFAULT_MIN_SCALE;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDragDetector = new ScaleDragDetector(context);
        scaleDragDetector.setOnGestureListener(this);
    }

    public void setImageBoundsListener(IGetImageBounds listener) {
        this.imageBoundsListener = listener;
    }

    /**
     * Back to the default scales with no zoom or offset, ready for a new picture.
     */
    public void reset() {
        minScale = DEFAULT_MIN_SCALE;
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

    /**
     * Only a double tap would zoom to the medium scale, and this view takes none.
     */
    public void setMediumScale(float mediumScale) {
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
        scaleDragDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        drawMatrix.postTranslate(dx, dy);
        keepFrameCovered();
    }

    /**
     * The detector reports no flings.
     */
    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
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

    /**
     * Pinch through ScaleGestureDetector; one or more fingers drag, following the centre of the
     * pointers once it has moved past the touch slop.
     */
    private static class ScaleDragDetector implements GestureDetector {
        private final ScaleGestureDetector scaleDetector;
        private final float touchSlop;
        private OnGestureListener listener;
        private float lastX, lastY;
        private boolean isDragging;

        ScaleDragDetector(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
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
                    }
                    break;
            }
            return true;
        }
    }
}
