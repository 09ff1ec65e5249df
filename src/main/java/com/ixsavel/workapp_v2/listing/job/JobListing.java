/*
 * Data holder for one job entry in a list: price text, payment interval, business option, end date
 * and sale flag.
 */
package com.ixsavel.workapp_v2.listing.job;

import com.ixsavel.classes.OptionType;
import com.ixsavel.workapp_v2.listing.listing;

public class JobListing extends listing
{
    public String csPrice = "";
    public OptionType paymentInterval = null;
    public OptionType BusinessOption = null;

    public long nEndDate = 0;
    public boolean isSale = false;

    public JobListing()
    {

    }

}
