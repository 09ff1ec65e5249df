/*
 * A search-result listing that MyRVAutoInfoList fills per post with price text, payment interval,
 * media entries and the post type code.
 */
package com.ixsavel.workapp_v2.listing.rv_auto;

import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.workapp_v2.listing.listing;

import java.util.ArrayList;

public class RVAutoListing extends listing
{
	public String csPrice = "";
	public OptionType paymentIntervalOption = null;
	public ArrayList<MediaInfo> mediaInfo = new ArrayList<MediaInfo>();
	public String autoFor;
}
