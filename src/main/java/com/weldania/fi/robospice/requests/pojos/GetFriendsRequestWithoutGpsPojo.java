/*
 * Holds the fields of a friends-list request: a user id, a long value named recent, and a
 * request_type string that starts as "get_friends_list" but can be replaced through its setter.
 */
package com.weldania.fi.robospice.requests.pojos;

public class GetFriendsRequestWithoutGpsPojo {

    private long recent;
    private int userid;
    private String request_type = "get_friends_list";

    public long getRecent() {
        return recent;
    }

    public void setRecent(long recent) {
        this.recent = recent;
    }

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
