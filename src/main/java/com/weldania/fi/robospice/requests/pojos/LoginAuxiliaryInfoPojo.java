package com.weldania.fi.robospice.requests.pojos;

/**
 * Device and app details sent as the "info" object of the login, register and Facebook login
 * requests.
 */
public class LoginAuxiliaryInfoPojo {

    private String device;
    private String os;
    private String version;

    public void setDevice(String device) {
        this.device = device;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
