/*
 * Holds one machinery listing as plain string fields: ID and name, description, category and
 * subcategory, phone, email and website, a street address and an address, status, profile language
 * and coordinates.
 */
package com.ixsavel.classes;

public class Machinery {
    public String csDescription;
    public String csName;
    public String csId;
    public String csCategoryId;
    public String csSubCategoryId;
    public String csAddress;
    public String csStreetAddress;
    public String csPhone;
    public String csEmail;
    public String csWebsite;
    public String csStatus;
    public String csProfileLanguage;
    public String csLatitude;
    public String csLongitude;

    /**
     * Every parameter is a string and its position decides where it goes: contacts come before the
     * street address, then the address, and latitude comes before longitude. Swapping any two
     * still compiles but stores the values in the wrong fields.
     */
    public Machinery(String csId, String csName, String csDescription, String csCategoryId, String csSubCategoryId,
                     String csPhone, String csEmail, String csWebsite, String csStreetAddress, String csAddress,
                     String csStatus, String csProfileLanguage, String csLatitude, String csLongitude)
    {
        this.csId = csId;
        this.csName = csName;
        this.csDescription = csDescription;
        this.csCategoryId = csCategoryId;
        this.csSubCategoryId = csSubCategoryId;
        this.csPhone = csPhone;
        this.csEmail = csEmail;
        this.csWebsite = csWebsite;
        this.csStreetAddress = csStreetAddress;
        this.csAddress = csAddress;
        this.csStatus = csStatus;
        this.csProfileLanguage = csProfileLanguage;
        this.csLatitude = csLatitude;
        this.csLongitude = csLongitude;
    }
}
