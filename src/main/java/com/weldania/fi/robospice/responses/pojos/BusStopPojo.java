/*
 * Maps one bus stop and its lines from JSON, and toBusStop builds a BusStop model from it. The
 * stop's own name, address and coordinates form one BusStation object. That object becomes both
 * the stop's info and the nearest station of every distinct line. Lines are converted with
 * BusLinePojo.toBusLine and folded together when BusLine.equals matches, and each line's departure
 * times are then sorted.
 */
package com.weldania.fi.robospice.responses.pojos;

import com.google.android.gms.maps.model.LatLng;
import com.google.api.client.util.Key;
import com.weldania.fi.models.BusLine;
import com.weldania.fi.models.BusStation;
import com.weldania.fi.models.BusStop;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BusStopPojo {
    @Key
    private String name;
    @Key
    private Object latitude;
    @Key
    private Object longitude;
    @Key
    private String address;
    @Key
    private List<BusLinePojo> lines;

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

    public List<BusLinePojo> getLines() {
        return lines;
    }

    public void setLines(List<BusLinePojo> lines) {
        this.lines = lines;
    }

    public BusStop toBusStop() {
        BusStop busStop = new BusStop();

        BusStation station = new BusStation();

        station.setName(name);
        station.setAddress(address);

        // Same coordinate rules as BusStationPojo: null or an unlisted type leaves NaN, text is
        // parsed, and Double and BigDecimal are converted directly.
        double lat = Double.NaN;
        double lon = Double.NaN;

        if (latitude == null) {
            lat = Double.NaN;
        } else if (latitude instanceof Double) {
            lat = (Double) latitude;
        } else if (latitude instanceof String) {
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

        ArrayList<BusLine> busLines = new ArrayList<>();

        // lines must not be null. Example: the entries A at t1, B at t2 and A at t3 give two
        // BusLine objects, with A holding t1 and t3 and B holding t2.
        for (BusLinePojo busLinePojo : lines) {
            boolean found = false;

            BusLine busLine = busLinePojo.toBusLine();

            // Merge departure times of lines that are already listed
            for (BusLine data : busLines)
                if (busLine.equals(data)) {
                    data.addDepartureTime(busLinePojo.getDeparture_time());
                    found = true;
                }

            // Only the first occurrence of a line is kept and given the shared station. A later
            // equal entry contributes only its departure time, and the BusLine it converted to is
            // dropped.
            if (!found) {
                busLine.setNearestStation(station);
                busLines.add(busLine);
            }
        }

        for (BusLine data : busLines) {
            // Sorting uses the natural order of the departure time elements. It runs after merging
            // so that times appended later also end up in order.
            Collections.sort(data.getDepartureTime());
        }

        busStop.setInfo(station);

        busStop.setLines(busLines);

        return busStop;
    }
}
