/*
 * Request body carrying the user id with one position fix: latitude, longitude, altitude, accuracy
 * and time. It has setters only, so it is filled and then sent.
 */
package com.weldania.fi.robospice.requests.pojos;

/**
 * Request body for sharing a position, with the request type preset to "share_location".
 */
public class ShareLocationRequestPojo {

    private int userid;
    private double lat;
    private double lon;
    private double alt;
    private double accuracy;
    private long timestamp;
    /**
     * Has no setter, so every instance carries the same request type.
     */
    private String request_type = "share_location";

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setAlt(double alt) {
        this.alt = alt;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
