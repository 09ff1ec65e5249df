/*
 * Takes the segment after the URL's last slash as the video identifier, and the URL counts as
 * valid only if that segment is non-empty and all digits.
 */
package com.ixsavel.workapp_v2.vimeo.videoStream;

import android.text.TextUtils;

public class VimeoParser {
    private String url = "";

    public VimeoParser(final String url) {
        this.url = url;
    }

    public boolean isVimeoURLValid() {
        final String extractedIdentifier = getExtractedIdentifier();
        return extractedIdentifier.length() > 0 && TextUtils.isDigitsOnly(extractedIdentifier);
    }

    /*
    Return Vimeo Video Identifier from URL
     */
    public String getExtractedIdentifier() {
        final String[] splittedUrl = url.split("/");
        // split drops trailing empty parts, so "vimeo.com/123/" gives "123" and "///" gives no
        // parts at all.
        if (splittedUrl.length == 0) return "";
        return splittedUrl[splittedUrl.length - 1];
    }

    public String getUrl() {
        return url;
    }
}
