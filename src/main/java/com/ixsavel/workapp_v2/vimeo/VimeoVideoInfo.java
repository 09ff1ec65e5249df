/*
 * Adds one uploaded video's data to the owner fields it inherits; super() and the assignments
 * below start every field as an empty string.
 */
package com.ixsavel.workapp_v2.vimeo;

public class VimeoVideoInfo extends VimeoUserInfo {
    public String csURI,csTitle,csLink,csUploadLink,csEmbedLink,csVideoId;
    public String csThumbnailMedium,csThumbnailSmall,csThumbnailLarge,csLocalPath,csDuration;
    public VimeoVideoInfo()
    {
        super();
        csURI = csTitle = csLink = csUploadLink = csEmbedLink =csVideoId = "";
        csThumbnailLarge = csThumbnailMedium = csThumbnailSmall = csLocalPath = csDuration = "";

    }
}
