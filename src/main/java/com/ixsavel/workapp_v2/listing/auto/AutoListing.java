package com.ixsavel.workapp_v2.listing.auto;

import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.workapp_v2.listing.listing;

import java.util.ArrayList;

public class AutoListing extends listing {
    /**
     * Kept as the server string; never parsed to a number here.
     */
    public String csPrice=""; // listing price
    /**
     * Raw AutoPostTypeInd value from the server.
     */
    public String autoFor;     // 1(sale), 2(Rent), 3(Lease), compared with OptionType of auto made for
    public OptionType paymentIntervalOption = null;
    public ArrayList<MediaInfo> mediaInfo = new ArrayList<>();
}
