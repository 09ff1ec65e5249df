/*
 * Holds a place's ID and description, plus its latitude and longitude as strings; the two-argument
 * constructor leaves both coordinates null.
 */
package com.ixsavel.classes;

public class LocationInfo {
    public String csDescription;
    public String csLatitude;
    public String csLongitude;
    public String csPlaceId;

    public LocationInfo(String csDescription, String csPlaceId) {
        this.csDescription = csDescription;
        this.csPlaceId = csPlaceId;
    }

    /**
     * The place ID comes first here, while the two-argument form takes the description first.
     */
    public LocationInfo(String csPlaceId, String csDescription, String csLatitude, String csLongitude) {
        this.csPlaceId = csPlaceId;
        this.csDescription = csDescription;
        this.csLatitude = csLatitude;
        this.csLongitude = csLongitude;
    }
}
