/*
 * Maps the "bus_stops" list of a bus response, and toServiceCollection flattens it into one list
 * of BusLine objects across all stops. Lines that BusLine.equals treats as the same are merged.
 */
package com.weldania.fi.robospice.responses.pojos;

import com.google.api.client.util.Key;
import com.weldania.fi.models.BusLine;
import com.weldania.fi.models.BusStop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GetBusResponsePojo {

    @Key
    private List<BusStopPojo> bus_stops;

    public GetBusResponsePojo() {
    }

    public List<BusStopPojo> getBus_stops() {
        return bus_stops;
    }

    public void setBus_stops(List<BusStopPojo> bus_stops) {
        this.bus_stops = bus_stops;
    }

    /**
     * Returns a new list, which is empty when bus_stops is null. Each stop is converted by
     * toBusStop, so the stop's own lines are already merged and sorted before this step.
     */
    public ArrayList<BusLine> toServiceCollection() {
        ArrayList<BusLine> busArrayList = new ArrayList<>();

        if (bus_stops != null) {
            for (BusStopPojo busStopPojo : bus_stops) {
                BusStop busStop = busStopPojo.toBusStop();

                for (BusLine busLine : busStop.getLines()) {
                    boolean found = false;

                    // Merge departure times of lines already collected from other stops
                    for (BusLine data : busArrayList)
                        if (busLine.equals(data)) {
                            // All departure times of the matching line are appended, and
                            // duplicates are kept. The kept BusLine is the first one met, so its
                            // nearest station is that of the first stop that lists it.
                            data.getDepartureTime().addAll(busLine.getDepartureTime());
                            found = true;
                        }

                    if (!found) {
                        busArrayList.add(busLine);
                    }
                }
            }

            for (BusLine data : busArrayList) {
                // Sorting again is needed, because times appended from later stops land at the end
                // of the list.
                Collections.sort(data.getDepartureTime());
            }

            return busArrayList;
        } else {
            return busArrayList;
        }
    }
}
