/*
 * Describes one tracking point in a flat form with capitalised field names. It is filled either
 * field by field through setters or all at once from a TrackingPoint by setFromTrackingPoint. That
 * method copies the user id, position, altitude, accuracy and start time, and derives the Date
 * string from the timestamp. The direction, speed, magnetic variation and ToExtra fields are not
 * touched there, so they keep their initial values unless set separately.
 * UploadTrackingPointsRequestPojo collects instances of this class in its locations list.
 */
package com.weldania.fi.robospice.requests.pojos;

import com.weldania.fi.models.TrackingPoint;

import java.util.Date;

public class TrackingPointPojo {

    /**
     * setFromTrackingPoint fills this with the user id of the source point, not with an id of the
     * point itself.
     */
    private int Id;
    private long Timestamp;
    private double Latitude, Longitude, Altitude;
    /**
     * Calendar date as yyyy-MM-dd text, derived from Timestamp by setFromTrackingPoint; it stays
     * null if only the setters are used and setDate is never called.
     */
    private String Date;

    // Following are set to default
    private String ToExtra = "1";
    private double Direction = -1;
    private double VerticalSpeed = -1;
    private String GroundSpeed = "-1";
    private String MagneticVariation = "-1";

    private double HorizontalAccuracy, VerticalAccuracy;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public long getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(long timestamp) {
        Timestamp = timestamp;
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

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getToExtra() {
        return ToExtra;
    }

    public void setToExtra(String toExtra) {
        ToExtra = toExtra;
    }

    public double getDirection() {
        return Direction;
    }

    public void setDirection(double direction) {
        Direction = direction;
    }

    public double getVerticalSpeed() {
        return VerticalSpeed;
    }

    public void setVerticalSpeed(double verticalSpeed) {
        VerticalSpeed = verticalSpeed;
    }

    public String getGroundSpeed() {
        return GroundSpeed;
    }

    public void setGroundSpeed(String groundSpeed) {
        GroundSpeed = groundSpeed;
    }

    public String getMagneticVariation() {
        return MagneticVariation;
    }

    public void setMagneticVariation(String magneticVariation) {
        MagneticVariation = magneticVariation;
    }

    public double getHorizontalAccuracy() {
        return HorizontalAccuracy;
    }

    public void setHorizontalAccuracy(double horizontalAccuracy) {
        HorizontalAccuracy = horizontalAccuracy;
    }

    public double getVerticalAccuracy() {
        return VerticalAccuracy;
    }

    public void setVerticalAccuracy(double verticalAccuracy) {
        VerticalAccuracy = verticalAccuracy;
    }

    public void setFromTrackingPoint(TrackingPoint point){
        this.Id = point.getUserid();
        this.Latitude = point.getLatitude();
        this.Longitude = point.getLongitude();
        this.Altitude = point.getAltitude();
        // The source point has a single accuracy value, so horizontal and vertical accuracy are
        // equal after this method.
        this.HorizontalAccuracy = point.getAccuracy();
        this.VerticalAccuracy = point.getAccuracy();
        this.Timestamp = point.getStarttime();

        // Date(long) reads Timestamp as milliseconds since the epoch. Inside this method the name
        // Date resolves to java.util.Date where a type is expected, and this.Date reaches the
        // String field.
        Date date = new Date(Timestamp);
        // getYear counts from 1900 and getMonth from 0, hence the +1900 and +1, and all three
        // parts follow the device's default time zone. Example: a Timestamp of 86400000 in a UTC
        // zone gives 1970-01-02.
        this.Date = String.format("%04d-%02d-%02d", date.getYear() + 1900, date.getMonth() + 1, date.getDate());
    }
}
