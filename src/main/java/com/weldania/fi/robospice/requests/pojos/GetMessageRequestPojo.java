/*
 * Carries a user id and a request_type string that defaults to "receive_msg". Both fields have
 * plain getters and setters and no other logic.
 */
package com.weldania.fi.robospice.requests.pojos;

public class GetMessageRequestPojo {

    private int userid;
    private String request_type = "receive_msg";

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getRequest_type() {
        return request_type;
    }

    public void setRequest_type(String request_type) {
        this.request_type = request_type;
    }
}
