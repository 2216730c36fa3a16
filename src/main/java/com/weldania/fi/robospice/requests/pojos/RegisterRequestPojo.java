package com.weldania.fi.robospice.requests.pojos;

/**
 * Request body for registering a new user, with the request type preset to "register".
 */
public class RegisterRequestPojo {

    private String username;
    private String password;
    private String email;
    private LoginAuxiliaryInfoPojo info;
    private String request_type = "register";

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setInfo(LoginAuxiliaryInfoPojo info) {
        this.info = info;
    }
}
