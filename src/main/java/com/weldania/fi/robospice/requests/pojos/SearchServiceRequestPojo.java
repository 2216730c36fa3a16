package com.weldania.fi.robospice.requests.pojos;

/**
 * Request body for a keyword search near a position, with the request type preset to
 * "search_service". The option says what to search: "db", "own" or "photo".
 */
public class SearchServiceRequestPojo {

    private int userid;
    private double lat;
    private double lon;
    private String keyword;
    private String option;
    private String request_type = "search_service";

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setOption(String option) {
        this.option = option;
    }
}
