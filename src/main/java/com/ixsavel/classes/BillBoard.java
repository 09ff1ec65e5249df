/*
 * Serializable value holder for one billboard entry: ad and ad-image ids, image and link, a target
 * id with its listing type, a button caption and a video flag.
 */
package com.ixsavel.classes;

import java.io.Serializable;

public class BillBoard implements Serializable
{

    public String csAdId;
    public String csAdImageId;
    public String Image;
    public String Url;
    public String csID;
    public String csListingType;
    public String csButtonTitle;
    public boolean isVideo;


    /**
     * Copies all eight arguments as given, with no checks.
     */
    public BillBoard(String csAdId, String csAdImageId, String Image, String Url, String csID, String csListingType,
                     String csButtonTitle, boolean isVideo)
    {
        this.csAdId= csAdId;
        this.csAdImageId= csAdImageId;
        this.Image = Image;
        this.Url = Url;
        this.csID = csID;
        this.csListingType = csListingType;
        this.csButtonTitle= csButtonTitle;
        this.isVideo = isVideo;

    }
}
