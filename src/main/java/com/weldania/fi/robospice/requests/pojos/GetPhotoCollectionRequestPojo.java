package com.weldania.fi.robospice.requests.pojos;

/**
 * Request body for a range of a user's photos, with the request type preset to "get_photos".
 */
public class GetPhotoCollectionRequestPojo {

    private int userid;
    private int startid;
    private int endid;
    private String request_type = "get_photos";

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setStartid(int startid) {
        this.startid = startid;
    }

    public void setEndid(int endid) {
        this.endid = endid;
    }
}
