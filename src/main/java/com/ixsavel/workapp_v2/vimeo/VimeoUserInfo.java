/*
 * Holds a video owner's uri, link, name and id, each starting as an empty string.
 */
package com.ixsavel.workapp_v2.vimeo;

public class VimeoUserInfo {
    public String csUserUri,csUserLink,csUserName,csUserId;
    public VimeoUserInfo()
    {
        csUserUri = csUserLink = csUserName = csUserId ="";
    }
}
