package com.weldania.fi.robospice.requests.pojos;

/**
 * Request body for one tracking flag, with the request type preset to "track_flag". Start and end
 * are in milliseconds; the one a flag does not set is 0.
 */
public class UploadTrackingFlagsRequestPojo {

    private int userid;
    private long start;
    private long end;
    private String publish;
    private String flag;
    private String request_type = "track_flag";

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setPublish(String publish) {
        this.publish = publish;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
