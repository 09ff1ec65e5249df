package com.ixsavel.utils;

import android.content.Context;

/**
 * Path helper of the business pictures step. Its only caller
 * (BusinessPicturesFragment) creates it and calls nothing on it.
 */
public class PathUtils {

    Context myContext;

    public PathUtils(Context context) {
        myContext = context;
    }
}
