/*
 * An immutable holder for five totals: calls, emails, chats, website clicks and views. They are
 * set once through the constructor and read back through getters, with no setters.
 */
package com.ixsavel.workapp_v2.home.classes;

public class InsightSummary {
   /**
    * Each total is kept as the String passed in, so a caller that needs arithmetic must parse it
    * first.
    */
   private String total_calls;
   private String total_emails;
   private String total_chats;
   private String total_website_clicks;
   private String total_views;

    public InsightSummary(String total_calls, String total_emails, String total_chats, String total_website_clicks, String total_views) {
        this.total_calls = total_calls;
        this.total_emails = total_emails;
        this.total_chats = total_chats;
        this.total_website_clicks = total_website_clicks;
        this.total_views = total_views;
    }

    public String getTotal_calls() {
        return total_calls;
    }

    public String getTotal_emails() {
        return total_emails;
    }

    public String getTotal_chats() {
        return total_chats;
    }

    public String getTotal_website_clicks() {
        return total_website_clicks;
    }

    public String getTotal_views() {
        return total_views;
    }
}
