/*
 * Sent for each retrieved tracking point. It carries a newPoint flag that the constructor sets and
 * the setter may change.
 */
package com.weldania.fi.events;

/**
 * Event fired at every point retrieval.
 * 
 */
public class TrackingPointEvent {
    private boolean newPoint;

    public TrackingPointEvent(boolean newPoint) {
        this.newPoint = newPoint;
    }

    public boolean isNewPoint() {
        return newPoint;
    }

    public void setNewPoint(boolean newPoint) {
        this.newPoint = newPoint;
    }
}
