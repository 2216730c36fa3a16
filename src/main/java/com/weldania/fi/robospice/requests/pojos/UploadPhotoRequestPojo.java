/*
 * Holds the metadata for a photo upload: position and direction, timestamp, user id, file name,
 * description and a set of text flags. The constructor fills the fixed values (format, graph flag,
 * project and request type) and two values read from the device and the application. A new
 * instance therefore already has these before any setter is called. All other fields stay null or
 * zero until set, no setter validates its input, and any default can be overwritten through its
 * setter.
 */
package com.weldania.fi.robospice.requests.pojos;

import android.os.Build;

import com.weldania.fi.MopsiApplication;

public class UploadPhotoRequestPojo {

    /**
     * Direction has no default here, unlike in TrackingPointPojo, so it stays 0.0 until set.
     */
    private double Altitude, Latitude, Longitude, Direction;
    /**
     * Description, Filename, Valid and Publish get no value in the constructor and are null until
     * their setters run.
     */
    private String Description, Filename, Phone,  Format, Valid, Software,
            RequestGraph, Publish, Project, request_type;
    private int UserId;
    /**
     * No unit is enforced for Timestamp; it is 0 until set.
     */
    private long Timestamp;

    /**
     * Phone takes the device model from android.os.Build.MODEL. Software takes the result of
     * MopsiApplication.getAppVersion for the context that MopsiApplication.getContext() returns,
     * so construction depends on that context lookup.
     */
    public UploadPhotoRequestPojo() {
        this.Format = "jpg";
        this.RequestGraph = "N";
        this.Project = "Mopsi Android";
        this.request_type = "upload_photo";
        this.Phone = Build.MODEL;
        this.Software = MopsiApplication.getAppVersion(MopsiApplication.getContext());
    }

    public long getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(long timestamp) {
        Timestamp = timestamp;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public double getAltitude() {
        return Altitude;
    }

    public void setAltitude(double altitude) {
        Altitude = altitude;
    }

    public double getDirection() {
        return Direction;
    }

    public void setDirection(double direction) {
        Direction = direction;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getFormat() {
        return Format;
    }

    public void setFormat(String format) {
        Format = format;
    }

    public String getValid() {
        return Valid;
    }

    public void setValid(String valid) {
        Valid = valid;
    }

    public String getSoftware() {
        return Software;
    }

    public void setSoftware(String software) {
        Software = software;
    }

    public String getRequestGraph() {
        return RequestGraph;
    }

    public void setRequestGraph(String requestGraph) {
        RequestGraph = requestGraph;
    }

    public String getPublish() {
        return Publish;
    }

    public void setPublish(String publish) {
        Publish = publish;
    }

    public String getProject() {
        return Project;
    }

    public void setProject(String project) {
        Project = project;
    }

    public String getRequest_type() {
        return request_type;
    }

    public void setRequest_type(String request_type) {
        this.request_type = request_type;
    }

    public String getFilename() {
        return Filename;
    }

    public void setFilename(String filename) {
        Filename = filename;
    }
}
