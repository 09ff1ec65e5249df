package com.ixsavel.imagegallery;

/**
 * One item of an image gallery: the loader that shows the picture and the text that goes with it.
 */
public class MediaInfo {

    private final PicassoImageLoader mediaLoader;
    private final String description;

    private MediaInfo(PicassoImageLoader mediaLoader, String description) {
        this.mediaLoader = mediaLoader;
        this.description = description;
    }

    public static MediaInfo mediaLoader(PicassoImageLoader mediaLoader, String description) {
        return new MediaInfo(mediaLoader, description);
    }
}
