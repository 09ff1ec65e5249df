/*
 * Serializable holder for a viewed user's profile: flags for which kinds of profiles and posts the
 * user has, the linked contact, description and address, plus fields inherited from baseListing;
 * MyProfileResultList fills it.
 */
package com.ixsavel.workapp_v2.listing.Profile.viewprofile;

import com.ixsavel.classes.AppContact;
import com.ixsavel.workapp_v2.listing.baseListing;

import java.io.Serializable;

public class Profile extends baseListing implements Serializable {

    public boolean hasBusinessProfiles = false , hasWorkerProfiles = false, hasEventPosts = false, hasRentPosts = false,
    hasSalePosts = false, hasWantedPosts = false, hasPromotions = false, hasJobPosts = false, hasTaskPosts = false,
    hasRVPosts = false, hasProducts = false, hasCommunityProfiles = false, hasAutoPosts = false, hasRealEstatePosts = false;

    public AppContact appContact = null;
    public String csDescription ="";
    public String csAddress ="";



}
