/*
 * Groups tracking points for one user under a list named locations, with request_type defaulting
 * to "track_point_array".
 */
package com.weldania.fi.robospice.requests.pojos;

import java.util.ArrayList;
import java.util.List;

public class UploadTrackingPointsRequestPojo {

    private int userid;
    /**
     * Null until the first addTrackingPointPojo or setLocations call, so getLocations can return
     * null.
     */
    private List<TrackingPointPojo> locations;
    private String request_type = "track_point_array";

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    /**
     * Creates the list on first use and appends in call order, keeping duplicates and null
     * entries. After setLocations, points go into the list passed there.
     */
    public void addTrackingPointPojo(TrackingPointPojo pojo) {
        if (locations == null) {
            locations = new ArrayList<>();
        }

        locations.add(pojo);
    }

    public List<TrackingPointPojo> getLocations() {
        return locations;
    }

    public void setLocations(List<TrackingPointPojo> locations) {
        this.locations = locations;
    }

    public String getRequest_type() {
        return request_type;
    }

    public void setRequest_type(String request_type) {
        this.request_type = request_type;
    }
}
