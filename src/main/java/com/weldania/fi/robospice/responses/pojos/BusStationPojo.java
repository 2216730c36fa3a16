/*
 * Maps one stop on a bus route from JSON through @Key fields, and toBusStation turns it into a
 * BusStation. The coordinates are typed Object because they may arrive as text or as a number.
 * Each form is converted to a double before a LatLng is built.
 */
package com.weldania.fi.robospice.responses.pojos;

import com.google.android.gms.maps.model.LatLng;
import com.google.api.client.util.Key;
import com.weldania.fi.models.BusStation;

import java.math.BigDecimal;

public class BusStationPojo {

    @Key
    private String name;
    @Key
    private Object latitude;
    @Key
    private Object longitude;
    @Key
    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getLatitude() {
        return latitude;
    }

    public void setLatitude(Object latitude) {
        this.latitude = latitude;
    }

    public Object getLongitude() {
        return longitude;
    }

    public void setLongitude(Object longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public BusStation toBusStation() {
        BusStation station = new BusStation();

        station.setAddress(address);
        station.setName(name);

        // NaN stays in place for null or for any type not listed below, such as Integer or Long,
        // so such a coordinate reaches LatLng as NaN.
        double lat = Double.NaN;
        double lon = Double.NaN;

        if (latitude == null) {
            lat = Double.NaN;
        } else if (latitude instanceof Double) {
            lat = (Double) latitude;
        } else if (latitude instanceof String) {
            // Text is parsed with Double.parseDouble, so "62.6" becomes 62.6 and non-numeric text
            // throws NumberFormatException; the longitude branch follows the same rules.
            lat = Double.parseDouble((String) latitude);
        } else if (latitude instanceof BigDecimal) {
            lat = ((BigDecimal) latitude).doubleValue();
        }

        if (longitude == null) {
            lon = Double.NaN;
        } else if (longitude instanceof Double) {
            lon = (Double) longitude;
        } else if (longitude instanceof String) {
            lon = Double.parseDouble((String) longitude);
        } else if (longitude instanceof BigDecimal) {
            lon = ((BigDecimal) longitude).doubleValue();
        }

        station.setLatLng(new LatLng(lat, lon));

        return station;
    }
}
