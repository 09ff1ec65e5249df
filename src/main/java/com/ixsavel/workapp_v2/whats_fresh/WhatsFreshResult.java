/*
 * Plain Serializable holder for one What's Fresh listing, filled and read directly through public
 * fields. Text fields start as empty strings, except isAutoFor, which starts null like the three
 * OptionType fields. Numbers start at zero and flags at false, so unset strings read as blank
 * rather than null.
 */
package com.ixsavel.workapp_v2.whats_fresh;

import com.ixsavel.classes.OptionType;

import java.io.Serializable;

public class WhatsFreshResult implements Serializable {
    public String csID = "";
    public String csName = "";
    public String csDescription = "";
    public String csPrice = "";
    public String csPostPriceMaxAmt = "";
    public String csLocation = "";
    public String csImageURL = "";
    public String csCurrencyCode = "";
    public String csCurrencySymbol = "";
    public String csDistance = "";
    public String csPostType = "";
    public String csCommunityDesc = "";
    public String csVisibleCountryName = "";
    public int averageRating = 0;
    public int totalLikes = 0;
    public String csBitlyURL = "";
    public String csShareURL = "";
    public String isAutoFor;
    public boolean
            isSale = false,
            isVisibilityAllowed = false,
            isLiked = false,
            isBookmarked = false;
    public OptionType propertySaleType = null;
    public OptionType PaymentInterval = null;
    public OptionType ListingType = null;
    public long nUpdateTime = 0;
    public long nStartDate = 0;
    public long nEndDate = 0;
    public int csBathroomCount = 0;
    public int csBedCount = 0;
    public int csGarageCount = 0;
    public int csSwimmingPoolCount = 0;
    public boolean isFakeData = false;
    public boolean isOwner = false;

}
