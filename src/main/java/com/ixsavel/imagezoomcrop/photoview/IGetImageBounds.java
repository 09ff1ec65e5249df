/*
 * Declares one method that returns the image bounds as an android Rect.
 */
package com.ixsavel.imagezoomcrop.photoview;

import android.graphics.Rect;

public interface IGetImageBounds {
    Rect getImageBounds();
}
