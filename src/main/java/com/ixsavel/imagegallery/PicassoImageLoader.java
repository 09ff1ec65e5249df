package com.ixsavel.imagegallery;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads one gallery picture, given by its URL, into an ImageView through Picasso.
 */
public class PicassoImageLoader
{
    private final String url;

    public PicassoImageLoader(String url)
    {
        this.url = url;
    }

    public void loadMedia(Context context, ImageView imageView)
    {
        Picasso.with(context).load(url).into(imageView);
    }
}
