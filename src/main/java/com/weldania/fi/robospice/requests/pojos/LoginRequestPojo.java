package com.weldania.fi.robospice.requests.pojos;

/**
 * Request body for login, with the request type preset to "login".
 */
public class LoginRequestPojo {

    private String username;
    private String password;
    private LoginAuxiliaryInfoPojo info;
    private String request_type = "login";

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setInfo(LoginAuxiliaryInfoPojo info) {
        this.info = info;
    }
}
