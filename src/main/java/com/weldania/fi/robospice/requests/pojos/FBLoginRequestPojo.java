package com.weldania.fi.robospice.requests.pojos;

/**
 * Request body for a Facebook login, with the request type preset to "fb_login". A null email is left
 * out of the JSON.
 */
public class FBLoginRequestPojo {

    private String fbId;
    private String email;
    private String fullname;
    private String fbUsername;
    private String token;
    private LoginAuxiliaryInfoPojo info;
    private String request_type = "fb_login";

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setFbUsername(String fbUsername) {
        this.fbUsername = fbUsername;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setInfo(LoginAuxiliaryInfoPojo info) {
        this.info = info;
    }
}
