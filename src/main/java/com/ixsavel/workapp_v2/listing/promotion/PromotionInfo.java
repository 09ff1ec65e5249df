/*
 * Mutable record of one promotion, filled from list replies by MyPromotionList and read and
 * updated by AddEditPromotionInfo when saving.
 */
package com.ixsavel.workapp_v2.listing.promotion;

import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;

public class PromotionInfo {
    public String csId = "";
    public String csName = "";
    public String csDescription = "";
    public String csBusinessAddress = "";
    public long nExpireDate = 0;
    public long nExpireRemaining = 0;
    /**
     * null means no image, and a save then sends an empty "image".
     */
    public MediaInfo promotionImage = null;
    /**
     * Supplies the "businessid" sent on save, so it must be set before saving.
     */
    public OptionType businessInfo = null;

    public PromotionInfo() {
    }

    /**
     * Stores only the id, name, description and the two expiry values, so businessInfo stays null
     * and csBusinessAddress stays empty.
     */
    public PromotionInfo(String csId, String csBusinessId, String csName, String csDescription, String csBusinessAddress, long nExpireDate, long nExpireRemaining) {
        this.csId = csId;
        this.csName = csName;
        this.csDescription = csDescription;
        this.nExpireDate = nExpireDate;
        this.nExpireRemaining = nExpireRemaining;
    }
}
