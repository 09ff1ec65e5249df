/*
 * Carries one entity entry as public fields: its ID and title, a user ID and name, type, image
 * URL, location and status, a blocked flag and an update time held as a long.
 */
package com.ixsavel.classes;

public class GroupEntityInfo {
    public String csEntityID;
    public String csEntityTitle;
    public String csUserID;
    public String csUserName;
    public String csEntityType;
    public String csImageURL;
    public String csEntityLocation;
    public String csEntityStatus;
    public boolean isBlocked;
    public long nEntityUpdateTime;

    /**
     * Parameter order differs from field order: nEntityUpdateTime comes ninth and isBlocked last,
     * so callers must pass the time before the flag.
     */
    public GroupEntityInfo(String csEntityID, String csEntityTitle, String csUserID, String csUserName,
                           String csEntityType, String csImageURL, String csEntityLocation,
                           String csEntityStatus, long nEntityUpdateTime, boolean isBlocked)
    {
        this.csEntityID = csEntityID;
        this.csEntityTitle = csEntityTitle;
        this.csUserID = csUserID;
        this.csUserName = csUserName;
        this.csEntityType = csEntityType;
        this.csImageURL = csImageURL;
        this.csEntityLocation = csEntityLocation;
        this.csEntityStatus = csEntityStatus;
        this.nEntityUpdateTime = nEntityUpdateTime;
        this.isBlocked = isBlocked;
    }

}
