/*
 * Pairs an option ID with its display name; the three-argument form also stores a business profile
 * phone number, which otherwise stays empty.
 */
package com.ixsavel.classes;

import java.io.Serializable;

public class OptionType implements Serializable {
    public String csBusinessProfilePhoneNo = "";
    public String csOptionID;
    public String csOptionName;

    public OptionType(String optionID, String optionName) {
        this.csOptionID = optionID;
        this.csOptionName = optionName;
    }

    public OptionType(String optionID, String optionName, String phoneNo) {
        this.csOptionID = optionID;
        this.csOptionName = optionName;
        this.csBusinessProfilePhoneNo = phoneNo;
    }
}
