/*
 * Holds a stream link, a file URL and a playback seek position, defaulting to empty strings and 0.
 */
package com.ixsavel.workapp_v2.vimeo;

public class videoCacheInfo {
    public String csStreamLink, csFileUrl;
    public Integer seekPosition;
    public videoCacheInfo()
    {
        csStreamLink = csFileUrl = "";
        seekPosition = 0;
    }
}
