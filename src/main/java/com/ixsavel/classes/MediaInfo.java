/*
 * Describes one media item, either an image or a video, with thumb, medium and full paths, a local
 * path, a video URL, a cover, a title, an index and a rotation angle; it is Serializable. Each
 * constructor fills a different set of fields and leaves the rest at their defaults: empty
 * strings, index -1, angle 0 and isImage true.
 */
package com.ixsavel.classes;

import java.io.Serializable;

public class MediaInfo implements Serializable {
        public static final String MEDIA_TYPE_LOGO = "1";
        public static final String MEDIA_TYPE_IMAGE = "2";
        public static final String MEDIA_TYPE_DOCUMENT = "3";
        public static final String MEDIA_TYPE_VIDEO = "15";

    public String csMediaId = "";
    public String csName = "";
    public String csMediaThumb = "";
    public String csMediumPath = "";
    public String csMediaFull = "";
    public String csImageLocalPath = "";
    public String csMediaVideoURL = "";
    public String csMediaDurarion = "";
    public String csImageCover = "";
    /**
     * -1 means no index was given; only constructors that take an index set it, and the
     * five-argument boolean one does so for videos alone.
     */
    public int nMediaIndex = -1;
    public String csMediaTitle = "";
    public boolean isImage = true;
    public int nRotateAngle = 0;

    public  MediaInfo(){

    }


    /**
     * For an image, the one URL passed as csMediaThumb fills the thumb, medium and full paths, and
     * the ID and local path are dropped; for a video it becomes the video URL, and the ID and
     * local path are kept. E.g. ("a.jpg", "/x", "7", true) leaves csMediaId empty.
     */
    public MediaInfo(String csMediaThumb, String csImageLocalPath, String csMediaId, boolean isImage)
    {
        this.isImage = isImage;
        if(isImage) {
            this.csMediaThumb = csMediaThumb;
            this.csMediumPath = csMediaThumb;
            this.csMediaFull = csMediaThumb;
        }
        else {
            this.csMediaVideoURL = csMediaThumb;
            this.csMediaId = csMediaId;
            this.csImageLocalPath = csImageLocalPath;
        }
    }

    /**
     * Same image or video split as above, with no local path.
     */
    public MediaInfo(String csMediaThumb, String csMediaId, boolean isImage)
    {
        this.isImage = isImage;
        if(isImage) {
            this.csMediaThumb = csMediaThumb;
            this.csMediumPath = csMediaThumb;
            this.csMediaFull = csMediaThumb;
        }
        else {
            this.csMediaVideoURL = csMediaThumb;
            this.csMediaId = csMediaId;
        }
    }


    public MediaInfo(String csMediaThumb, String csMediumPath, String csMediaFull) {
        this.csMediaThumb = csMediaThumb;
        this.csMediumPath = csMediumPath;
        this.csMediaFull = csMediaFull;
    }

    /**
     * Like the constructor above, but for a video the first argument also becomes the cover and
     * the index is stored; for an image the index stays -1.
     */
    public MediaInfo(int nMediaIndex, String csMediaThumb, String csImageLocalPath, String csMediaId, boolean isImage)
    {
        this.isImage = isImage;
        if(isImage) {
            this.csMediaThumb = csMediaThumb;
            this.csMediumPath = csMediaThumb;
            this.csMediaFull = csMediaThumb;
        }
        else {
            this.csMediaVideoURL = csMediaThumb;
            this.csMediaId = csMediaId;
            this.csImageCover = csMediaThumb;
            this.csImageLocalPath = csImageLocalPath;
            this.nMediaIndex = nMediaIndex;
        }
    }


    /**
     * Each size path is given separately; isImage keeps its default of true.
     */
    public MediaInfo(int mediaIndex, String imageCover, String mediaThumb, String mediumPath, String mediaFull) {
        this.nMediaIndex = mediaIndex;
        this.csMediaThumb = mediaThumb;
        this.csMediumPath = mediumPath;
        this.csMediaFull = mediaFull;
        this.csImageCover = imageCover;
    }

    public MediaInfo(int mediaIndex, String name, String title, String mediaThumb, String mediumPath, String mediaFull) {
        this.csName = name;
        this.csMediaThumb = mediaThumb;
        this.csMediumPath = mediumPath;
        this.csMediaFull = mediaFull;
        this.nMediaIndex = mediaIndex;
        this.csMediaTitle = title;
    }

    public MediaInfo(int mediaIndex, String name, String title, String mediaThumb) {
        this.csName = name;
        this.csMediaThumb = mediaThumb;
        this.csMediumPath = mediaThumb;
        this.csMediaFull = mediaThumb;
        this.nMediaIndex = mediaIndex;
        this.csMediaTitle = title;
    }

    /**
     * The full path is also stored as the local path.
     */
    public MediaInfo(String full, String cover) {
        this.csImageCover = cover;
        this.csMediaFull = full;
        this.csImageLocalPath = full;
    }

    /**
     * The single path fills the thumb, medium and full paths.
     */
    public MediaInfo(String mediaThumb) {
        this.csMediaThumb = mediaThumb;
        this.csMediumPath = mediaThumb;
        this.csMediaFull = mediaThumb;
    }
}
