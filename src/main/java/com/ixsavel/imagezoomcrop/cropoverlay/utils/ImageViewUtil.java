package com.ixsavel.imagezoomcrop.cropoverlay.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

public class ImageViewUtil {

    /** Gets a Rect of a Bitmap Dimension inside the View
     * @param bitmap
     * @param viewContainer
     * @return Estimated position of the Bitmap
     */
    
    public static Rect getBitmapRectCenterInside(Bitmap bitmap, View viewContainer) {
        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();

        int vWidth = viewContainer.getWidth();
        int vHeight = viewContainer.getHeight();

        return getBitmapRectCenterInsideHelper(bWidth, bHeight, vWidth, vHeight);

    }

    public static Rect getBitmapRectCenterInside(int bWidth, int bHeight, int vWidth, int vHeight) {
        return getBitmapRectCenterInsideHelper(bWidth, bHeight, vWidth, vHeight);
    }

    private static Rect getBitmapRectCenterInsideHelper(int bWidth, int bHeight, int vWidth, int vHeight) {

        // Scale needed to fit each dimension; infinity when the bitmap already fits
        double widthScale;
        if (vWidth < bWidth) {
            widthScale = (double) vWidth / bWidth;
        } else {
            widthScale = Double.POSITIVE_INFINITY;
        }
        double heightScale;
        if (vHeight < bHeight) {
            heightScale = (double) vHeight / bHeight;
        } else {
            heightScale = Double.POSITIVE_INFINITY;
        }

        double resultHeight;
        double resultWidth;
        if (widthScale == Double.POSITIVE_INFINITY && heightScale == Double.POSITIVE_INFINITY) {
            // bitmap fits inside the view, keep its size
            resultHeight = bHeight;
            resultWidth = bWidth;
        } else if (widthScale <= heightScale) {
            // width is the limiting side
            resultWidth = vWidth;
            resultHeight = bHeight * resultWidth / bWidth;
        } else {
            // height is the limiting side
            resultHeight = vHeight;
            resultWidth = bWidth * resultHeight / bHeight;
        }

        int left = 0;
        int top;
        if (resultWidth == vWidth) {
            top = (int) Math.round((vHeight - resultHeight) / 2.0);
        } else if (resultHeight == vHeight) {
            left = (int) Math.round((vWidth - resultWidth) / 2.0);
            top = 0;
        } else {
            left = (int) Math.round((vWidth - resultWidth) / 2.0);
            top = (int) Math.round((vHeight - resultHeight) / 2.0);
        }

        return new Rect(left, top, (int) Math.ceil(resultWidth) + left, (int) Math.ceil(resultHeight) + top);
    }

}
