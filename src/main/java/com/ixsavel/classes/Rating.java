/*
 * Holds one rating entry: who rated, the thumb value, comments, a timestamp and whether a rating
 * back is allowed.
 */
package com.ixsavel.classes;

public class Rating
{
	/**
	 * The three item fields are not set by the constructor and stay "" until they are assigned
	 * directly.
	 */
	public String csRatingUserId, csRatingsReminderId, csRatingUserName, csFirstName, csRatingThumb, csRatingComments, csRatingItemId = "", csRatingItemType = "", csRatingItemName = "";
	public long nRateDateTime;
	public boolean isRateBackAllow;
	
	public Rating(String csRatingUserId, String csRatingsReminderId, String csRatingUserName, String csFirstName, String csRatingThumb, String csRatingComments, long nRateDateTime, boolean isRateBackAllow)
	{
		this.csRatingUserId = csRatingUserId;
		this.csRatingsReminderId = csRatingsReminderId;
		this.csRatingUserName = csRatingUserName;
		this.csFirstName = csFirstName;
		this.csRatingThumb = csRatingThumb;
		this.csRatingComments = csRatingComments;
		this.nRateDateTime = nRateDateTime;
		this.isRateBackAllow = isRateBackAllow;
	}
}
