/*
 * Holds one worker record as plain public fields, and every text field starts as an empty string
 * so that unset values read as "" rather than null. The full constructor sets the contact,
 * location, visibility, skill, category, media and résumé values. The owner contact, group fields,
 * tracking ID and boolean flags are not constructor parameters, so they keep their defaults until
 * a caller assigns them directly.
 */
package com.ixsavel.workapp_v2.listing.worker;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.DocumentInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;

import java.util.ArrayList;

public class Worker
{
    public String csWorkerID = "";
    public String csWorkerName = "";
    public String csDescription = "";

    public String csPhone = "";
    public String csEmail = "";
    public String csWebsite = "";

    public String csStreetAddress = "";
    public String csAddress = "";

    public String csStatus = "";
    public String csLatitude = "";
    public String csLongitude = "";
    /**
     * Coordinates and travel distance are stored as text, so any numeric use has to parse them
     * first.
     */
    public String csMaxTravelDistance = "";

    public String csVisibilityTypeId = "";
    public String csVisibilityItemId = "";

    public AppContact ownerContact = null;

    public String csGroupID = "";
    public String csGroupName = "";

    public String csTrackingID = "";

    public boolean isOwner = false;
    public boolean isInGroup = false;
    public boolean isBlocked = false;
    public boolean isAvailable = false;
    public boolean isSameCountry = false;

    /**
     * Skills are plain name strings, while task categories are OptionType entries.
     */
    public ArrayList<String> Skills = new ArrayList<String>();
    public ArrayList<OptionType> TaskCategoryList = new ArrayList<OptionType>();

    public ArrayList<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();
    public DocumentInfo resumeInfo = null;


    /**
     * The lists and the résumé are stored by reference, not copied, so later changes to the
     * caller's lists appear in this worker. A null list argument replaces the empty default with
     * null.
     */
    public Worker(
            String csWorkerID,
            String csWorkerName,
            String csDescription,

            String csPhone,
            String csEmail,
            String csWebsite,

            String csStreetAddress,
            String csAddress,

            String csStatus,
            String csLatitude,
            String csLongitude,
            String csMaxTravelDistance,

            String csVisibilityTypeId,
            String csVisibilityItemId,

            ArrayList<String> skills,
            ArrayList<OptionType> taskCategoryList,

            ArrayList<MediaInfo> mediaInfoList,
            DocumentInfo     resumeInfo) {

        super();
        this.csWorkerID = csWorkerID;
        this.csWorkerName = csWorkerName;
        this.csDescription = csDescription;

        this.csPhone = csPhone;
        this.csEmail = csEmail;
        this.csWebsite = csWebsite;

        this.csStreetAddress = csStreetAddress;
        this.csAddress = csAddress;

        this.csStatus = csStatus;
        this.csLatitude = csLatitude;
        this.csLongitude = csLongitude;
        this.csMaxTravelDistance = csMaxTravelDistance;

        this.csVisibilityTypeId = csVisibilityTypeId;
        this.csVisibilityItemId = csVisibilityItemId;

        Skills = skills;
        TaskCategoryList = taskCategoryList;

        this.mediaInfoList = mediaInfoList;
        this.resumeInfo = resumeInfo;
    }


    /**
     * Every other field keeps its initializer default; only the media list and the résumé are
     * assigned again here.
     */
    public Worker()
    {
        mediaInfoList = new ArrayList<MediaInfo>();
        resumeInfo = null;
    }
}
