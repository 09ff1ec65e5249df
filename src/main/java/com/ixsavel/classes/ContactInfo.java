/*
 * Serializable holder for contact details: ids, country codes, phone, email, website, an image and
 * the chosen enquiry option. String fields start empty rather than null.
 */
package com.ixsavel.classes;

import java.io.Serializable;

public class ContactInfo implements Serializable
{
    public String csContactId = "";
    public String csContactName = "";
    public String csCountryId = "";
    public String csCountryCode = "";
    public String csDialCode = "";
    public String csPhoneNumber = "";
    public String csEmailAddress = "";
    public String csWebSite = "";
    /**
     * Each instance builds its own MediaInfo, so image info is not shared between contacts.
     */
    public MediaInfo imageinfo = new MediaInfo();

    public OptionType selectedEnquiryOption = null;

    public ContactInfo(String csPhoneNumber, String csEmailAddress, String csWebSite)
    {
        csCountryCode = csCountryCode;
        this.csDialCode = csDialCode;
        this.csPhoneNumber = csPhoneNumber;
        this.csEmailAddress = csEmailAddress;
        this.csWebSite = csWebSite;
    }

    public ContactInfo() {
    }
}
