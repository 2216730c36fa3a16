/*
 * Describes one failed photo upload with its long photo value, file path and message. The message
 * has no getter and is read only by isBroken.
 */
package com.weldania.fi.events;

/**
 * Failed event on photo uploading event.
 * 
 */
public class PhotoUploadingFailedEvent {
    private long photo;
    private String path;
    private String message;

    public PhotoUploadingFailedEvent(long photo, String path, String message) {
        this.photo = photo;
        this.path = path;
        this.message = message;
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
    
    public boolean isBroken() {
        // True only when the message matches this text exactly and case-sensitively. A null
        // message gives false.
        return message != null && message.equals("Photo file is damaged");
    }
}
