/*
 * Describes one successful photo upload by its long photo value and file path. Both are set in the
 * constructor, and each has a getter and a setter.
 */
package com.weldania.fi.events;

/**
 * Success event for PhotoUpload service call.
 * 
 */
public class PhotoUploadingSuccessEvent {
    private long photo;
    private String path;

    public PhotoUploadingSuccessEvent(long photo, String path) {
        this.photo = photo;
        this.path = path;
    }

    public long getPhoto() {
        return photo;
    }

    public void setPhoto(long photo) {
        this.photo = photo;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
