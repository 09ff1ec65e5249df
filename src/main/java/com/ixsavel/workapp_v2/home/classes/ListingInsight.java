/*
 * Carries one listing's activity figures and dates in sixteen public String fields. The
 * constructor fills them once, in the same order as its parameters.
 */
package com.ixsavel.workapp_v2.home.classes;

public class ListingInsight {
     /**
      * Dates and counts alike stay raw Strings with no parsing or checks, so a missing value keeps
      * whatever the caller passed, null included.
      */
     public String first_enquiry_date;
     public String latest_enquiry_date;
     public String views;
     public String visitors;
     public String created;
     public String refreshed;
     public String websiteClicks;
     public String views_per_months;
     public String total_likes;
     public String total_bookmarks;
     public String calls;
     public String emails;
     public String chats;
     public String shares;
     public String total_enquiries;
     public String active_time;


    /**
     * Every parameter is a String, so swapping two arguments (say calls and emails) still compiles
     * and silently stores each figure in the other's field.
     */
    public ListingInsight(String first_enquiry_date, String latest_enquiry_date, String views, String visitors, String created, String refreshed, String websiteClicks, String views_per_months, String total_likes, String total_bookmarks, String calls, String emails, String chats, String shares, String total_enquiries,String active_time) {
        this.first_enquiry_date = first_enquiry_date;
        this.latest_enquiry_date = latest_enquiry_date;
        this.views = views;
        this.visitors = visitors;
        this.created = created;
        this.refreshed = refreshed;
        this.websiteClicks = websiteClicks;
        this.views_per_months = views_per_months;
        this.total_likes = total_likes;
        this.total_bookmarks = total_bookmarks;
        this.calls = calls;
        this.emails = emails;
        this.chats = chats;
        this.shares = shares;
        this.total_enquiries = total_enquiries;
        this.active_time = active_time;

    }
}
