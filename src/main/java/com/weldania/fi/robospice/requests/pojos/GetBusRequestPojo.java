package com.weldania.fi.robospice.requests.pojos;

/**
 * Request body for bus departures near a position, with the request type preset to "get_bus". The
 * timestamp is in seconds and the time is local "HHMM".
 */
public class GetBusRequestPojo {

    private double latitude;
    private double longitude;
    private long timestamp;
    private String time;
    private String request_type = "get_bus";

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
