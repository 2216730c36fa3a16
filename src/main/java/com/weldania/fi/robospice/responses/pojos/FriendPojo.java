/*
 * Maps one friend entry of a JSON response through @Key fields, and toFriend converts it into a
 * Friend model. Most values arrive as strings and are parsed during that conversion. A missing or
 * non-numeric id, latitude, longitude, loginTime, locationTime or routeNumber therefore makes
 * toFriend throw. Three fields are typed Object to accept either text or a number, and for these a
 * null or any other type falls back to 0.
 */
package com.weldania.fi.robospice.responses.pojos;

import com.google.android.gms.maps.model.LatLng;
import com.google.api.client.util.Key;
import com.weldania.fi.models.Friend;

public class FriendPojo {

    @Key
    private String id;
    @Key
    private String name;
    @Key
    private String loginTime;
    @Key
    private String locationTime;
    @Key
    private String latitude;
    @Key
    private String longitude;
    @Key
    private String address;
    /**
     * photoNumber, latestPhoto and latestRoute are typed Object so that both quoted and unquoted
     * JSON numbers fit. toFriend checks their runtime type.
     */
    @Key
    private Object photoNumber;
    @Key
    private String routeNumber;
    @Key
    private Object latestPhoto;
    @Key
    private Object latestRoute;
    @Key
    private String accuracy;
    /**
     * Because this is a primitive, it reads false when the key is missing.
     */
    @Key
    private boolean online;
    @Key
    private String iconlink;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getLocationTime() {
        return locationTime;
    }

    public void setLocationTime(String locationTime) {
        this.locationTime = locationTime;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Object getPhotoNumber() {
        return photoNumber;
    }

    public void setPhotoNumber(Object photoNumber) {
        this.photoNumber = photoNumber;
    }

    public String getRouteNumber() {
        return routeNumber;
    }

    public void setRouteNumber(String routeNumber) {
        this.routeNumber = routeNumber;
    }

    public Object getLatestPhoto() {
        return latestPhoto;
    }

    public void setLatestPhoto(Object latestPhoto) {
        this.latestPhoto = latestPhoto;
    }

    public Object getLatestRoute() {
        return latestRoute;
    }

    public void setLatestRoute(Object latestRoute) {
        this.latestRoute = latestRoute;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getIconlink() {
        return iconlink;
    }

    public void setIconlink(String iconlink) {
        this.iconlink = iconlink;
    }

    public Friend toFriend() {
        Friend friend = new Friend();

        // id must be decimal text, because Integer.parseInt throws NumberFormatException
        // otherwise, including for null.
        friend.setUserid(Integer.parseInt(id));
        friend.setUserName(name);
        friend.setIconLink(iconlink);
        friend.setAddress(address);

        // Server times are in seconds, converted to milliseconds
        if (latestPhoto != null) {
            if (latestPhoto instanceof String) {
                // Example: "1500" gives 1500000. The product is computed in long, but values above
                // Long.MAX_VALUE / 1000 wrap without an error.
                friend.setLatestPhoto(Long.parseLong((String) latestPhoto) * 1000);
            } else if (latestPhoto instanceof Number) {
                // longValue drops any fraction, so a numeric 12.7 becomes 12 before scaling and
                // gives 12000.
                friend.setLatestPhoto(1000L * ((Number) latestPhoto).longValue());
            } else {
                friend.setLatestPhoto(0);
            }
        } else {
            friend.setLatestPhoto(0);
        }

        if (latestRoute != null) {
            if (latestRoute instanceof String) {
                friend.setLatestRoute(Long.parseLong((String) latestRoute) * 1000);
            } else if (latestRoute instanceof Number) {
                friend.setLatestRoute(1000L * ((Number) latestRoute).longValue());
            } else {
                friend.setLatestRoute(0);
            }
        } else {
            friend.setLatestRoute(0);
        }

        // Double.parseDouble throws NullPointerException for a null string and
        // NumberFormatException for non-numeric text, so both coordinates must be present.
        friend.setLatLng(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));

        // Unlike the photo and route times, these two values have no fallback: both must be
        // integer text.
        friend.setLoginTime(Long.parseLong(loginTime) * 1000);
        friend.setLocationTime(Long.parseLong(locationTime) * 1000);

        friend.setOnline(online);

        if (photoNumber != null) {
            if (photoNumber instanceof String) {
                // Example: "7" gives 7, and non-numeric text throws.
                friend.setPhotoCount(Integer.parseInt((String) photoNumber));
            } else if (photoNumber instanceof Number) {
                // Any numeric type the parser produced; any other type, or null, is stored as a
                // count of 0.
                friend.setPhotoCount(((Number) photoNumber).intValue());
            } else {
                friend.setPhotoCount(0);
            }
        } else {
            friend.setPhotoCount(0);
        }

        // routeNumber is a String field with no null or type fallback, unlike photoNumber, so it
        // must hold integer text.
        friend.setRouteCount(Integer.parseInt(routeNumber));

        return friend;
    }
}
