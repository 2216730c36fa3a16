package com.weldania.fi.robospice.requests.pojos;

/**
 * Request body for fetching the friends list together with the current position. Times are in
 * seconds; the request type is the same "get_friends_list" as without a position.
 */
public class GetFriendsRequestPojo {

    private int userid;
    private double lat;
    private double lon;
    private double alt;
    private double accuracy;
    private long timestamp;
    private long recent;
    private int duration;
    private String request_type = "get_friends_list";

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

    public void setRecent(long recent) {
        this.recent = recent;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
