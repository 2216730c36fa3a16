package com.weldania.fi;

public class Constants {
    public static final String MOPSI_SERVICE_URL = System.getProperty("mopsi.service.url", "http://server.example/mopsi/mobile/server.php");

    /**
     * Logged flag to initialise the user isn't logged
     */
    public static final int USER_NOT_LOGGED = -1;
}
