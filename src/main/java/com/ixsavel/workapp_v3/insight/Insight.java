/*
 * Plain data holder for one listing's statistics, filled by the statistics API call and handed to
 * the insight page; text fields start empty, counters at zero, and websiteClicks, having no
 * initializer, starts null.
 */
package com.ixsavel.workapp_v3.insight;

public class Insight {

    public String csListingName = "";
    public String csListingType = "";
    public String csListingOwner = "";
    public String csParentBusiness = "";
    public boolean isListingStatus = false;
    public String views = "";
    public String visitors = "";
    public String active_time = "";
    public int views_per_months = 0;
    public String total_likes = "";
    public String total_bookmarks = "";
    public String total_share = "";
    public String calls = "";
    public String emails = "";
    public String chats = "";
    public long created = 0;
    public long refreshed = 0;
    public String websiteClicks;
}
