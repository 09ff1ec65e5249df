/*
 * Holds the data for one search hit. It extends the base listing type with price text, listing and
 * property option choices, start and end timestamps, an owner flag, a media list, room and
 * facility counts and a billboard. Every field starts empty, zero or null until a caller fills it
 * in.
 */
package com.ixsavel.workapp_v2.search;

import com.ixsavel.classes.BillBoard;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.workapp_v2.listing.listing;

import java.util.ArrayList;

public class WASearchResult extends listing {

    public String csPrice = "";
    public String csPostPriceMaxAmt = "";

    public OptionType listingType = null;

    public OptionType businessOption = null;
    public OptionType SaleType = null;
    public OptionType PropertyType = null;
    public OptionType paymentInterval = null;
    public OptionType CommunityType = null;

    public long nStartDate = 0;
    public long nEndDate = 0;

    public boolean isOwner = false;
    public ArrayList<MediaInfo> mediaInfo = new ArrayList<>();

    public int nBedCount = 0;
    public int nBathCount = 0;
    public int nGarageCount = 0;
    public int nPoolCount = 0;
    public BillBoard billBoard = null;


    public WASearchResult() {

    }
}
