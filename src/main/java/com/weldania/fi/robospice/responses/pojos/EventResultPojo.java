/*
 * Holds the collection the parser fills from the "events" key. The field stays null when that key
 * is absent.
 */
package com.weldania.fi.robospice.responses.pojos;

import com.google.api.client.util.Key;

import java.util.Collection;

public class EventResultPojo {

    @Key
    private Collection<EventPojo> events;

    public Collection<EventPojo> getEvents() {
        return events;
    }

    public void setEvents(Collection<EventPojo> events) {
        this.events = events;
    }
}
