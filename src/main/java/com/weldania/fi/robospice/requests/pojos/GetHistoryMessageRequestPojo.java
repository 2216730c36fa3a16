package com.weldania.fi.robospice.requests.pojos;

/**
 * Request body for the latest messages with one friend, with the request type preset to
 * "get_history_msg". The timestamp is a string of milliseconds.
 */
public class GetHistoryMessageRequestPojo {

    private int userid;
    private String timestamp;
    private int receiverid;
    private int limit;
    private String request_type = "get_history_msg";

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setReceiverid(int receiverid) {
        this.receiverid = receiverid;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
