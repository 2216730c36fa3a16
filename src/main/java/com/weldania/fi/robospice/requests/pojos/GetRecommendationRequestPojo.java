package com.weldania.fi.robospice.requests.pojos;

/**
 * Request body for recommendations near a position, with the request type preset to
 * "get_recommendation".
 */
public class GetRecommendationRequestPojo {

    private int userid;
    private double lat;
    private double lon;
    private String request_type = "get_recommendation";

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
