package com.ixsavel.imagegallery;

/**
 * One gallery picture, given by its URL.
 */
public class PicassoImageLoader
{
    private final String url;

    public PicassoImageLoader(String url)
    {
        this.url = url;
    }
}
