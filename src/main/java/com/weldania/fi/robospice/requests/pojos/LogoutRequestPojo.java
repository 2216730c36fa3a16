package com.weldania.fi.robospice.requests.pojos;

/**
 * Request body for logout, with the request type preset to "logout".
 */
public class LogoutRequestPojo {

    private int user_id;
    private String request_type = "logout";

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
