/*
 * A mutable record of one rating entry: the rated listing, the rater, a thumbnail, comments, the
 * rated item and a long timestamp. Strings default to empty rather than null, the flag to false
 * and the numbers to zero.
 */
package com.ixsavel.workapp_v2.home.classes;

public class MyRating {
    public String csListingName = "" ;
    public String csListingType = "" ;
    public String csListingOwner = "" ;
    public String csParentBusiness = "" ;
    public boolean isListingStatus = false ;
    public String csRatingReminderId = "" ;
    public String csTotalRatings = "" ;
    public int csAverageRating = 0 ;
    public String csRatingUserId = "" ;
    public String csRatingUserName = "" ;
    public String csRatingThumb = "" ;
    public String csRatingComments = "" ;
    public String csRatingItemId = "" ;
    public String csRatingItemType = "" ;
    public String csRatingItemName = "" ;
    public long nRateDateTime = 0 ;
}
