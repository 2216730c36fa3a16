/*
 * Maps one bus line entry of a JSON response through Google HTTP Client @Key fields, and toBusLine
 * converts it into a BusLine model. The line and destination fields are typed Object so the parser
 * can store either text or another JSON type. The route field holds the stops as BusStationPojo
 * items, each converted by its own toBusStation.
 */
package com.weldania.fi.robospice.responses.pojos;

import com.google.api.client.util.Key;
import com.weldania.fi.models.BusLine;
import com.weldania.fi.models.BusStation;

import java.util.ArrayList;
import java.util.List;

public class BusLinePojo {

    @Key
    private Object line;
    @Key
    private Object destination;
    @Key
    private String departure_time;
    @Key
    private List<BusStationPojo> route;

    public Object getLine() {
        return line;
    }

    public void setLine(Object line) {
        this.line = line;
    }

    public Object getDestination() {
        return destination;
    }

    public void setDestination(Object destination) {
        this.destination = destination;
    }

    public String getDeparture_time() {
        return departure_time;
    }

    public void setDeparture_time(String departure_time) {
        this.departure_time = departure_time;
    }

    public List<BusStationPojo> getRoute() {
        return route;
    }

    public void setRoute(List<BusStationPojo> route) {
        this.route = route;
    }

    public BusLine toBusLine() {
        BusLine busLine = new BusLine();

        // A missing line becomes an empty string. A non-string value, such as a number, is skipped
        // and leaves the line unset on the new BusLine; destination below follows the same rule.
        if (line == null) {
            busLine.setLine("");
        } else {
            if (line instanceof String) {
                busLine.setLine((String) line);
            }
        }

        if (destination == null) {
            busLine.setDestination("");
        } else {
            if (destination instanceof String) {
                busLine.setDestination((String) destination);
            }
        }

        // The single departure time is added even when null. BusStopPojo and GetBusResponsePojo
        // later merge the times of equal lines.
        busLine.addDepartureTime(departure_time);

        ArrayList<BusStation> lineRoute = new ArrayList<BusStation>();

        // route must not be null, because the for-each loop dereferences it. Every station is
        // first marked MidStation, and then the ends are relabelled.
        for (BusStationPojo stationPojo : route) {
            BusStation station = stationPojo.toBusStation();
            station.setType(BusStation.StationType.MidStation);
            lineRoute.add(station);
        }

        // Example: one station becomes StartStation only, while three become StartStation,
        // MidStation, EndStation. With exactly one station the EndStation step is skipped, so the
        // start label is kept.
        if (lineRoute.size() >= 1) {
            lineRoute.get(0).setType(BusStation.StationType.StartStation);
        }

        if (lineRoute.size() >= 2) {
            lineRoute.get(lineRoute.size() - 1).setType(BusStation.StationType.EndStation);
        }

        busLine.setRoute(lineRoute);

        return busLine;
    }
}
