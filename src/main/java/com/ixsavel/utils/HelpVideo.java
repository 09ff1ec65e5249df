/*
 * Holds one help video's title, URL, ID and duration as strings, set once and read through
 * getters.
 */
package com.ixsavel.utils;

public class HelpVideo {

    String csVideoTitle;
    String csVideoURL;
    String csDuration;
    String csVideoID;
    /**
     * Arguments come in the order title, URL, ID, duration, which differs from the field order;
     * all four are Strings, so swapped ID and duration still compile.
     */
    public HelpVideo(String csVideoTitle, String csVideoURL,String csVideoID,String csDuration) {
        this.csVideoTitle = csVideoTitle;
        this.csVideoURL = csVideoURL;
        this.csDuration = csDuration;
        this.csVideoID =  csVideoID;
    }

    public String getVideoTitle() {
        return this.csVideoTitle;
    }
    public String getVideoURL() {
        return this.csVideoURL;
    }
    public String getVideoID() {
        return this.csVideoID;
    }

    public String getVideoDuration() {
        return this.csDuration;
    }
}
