/*
 * Holds one route result together with its two points, travel mode, graph id and timestamp. All
 * fields except date are final and set by the constructor; every getter only returns a field.
 */
package com.quadarix.core;

import java.util.Date;

/**
 * The last route result of a RouteQuery with what it was asked for.
 */
final class CachedRoute {
    private final MPRouteResult result;
    private final MPPoint from;
    private final MPPoint to;
    /**
     * Stored exactly as the caller passes it; nothing here fixes its unit or clock.
     */
    private final long timestamp;
    private final String travelMode;
    private final String graphId;
    /**
     * The constructor does not set this field, so getDate returns null until something assigns it.
     */
    private Date date;

    CachedRoute(MPRouteResult result, MPPoint from, MPPoint to, long timestamp, String travelMode, String graphId) {
        this.result = result;
        this.from = from;
        this.to = to;
        this.timestamp = timestamp;
        this.travelMode = travelMode;
        this.graphId = graphId;
    }

    MPRouteResult getResult() {
        return result;
    }

    MPPoint getFrom() {
        return from;
    }

    MPPoint getTo() {
        return to;
    }

    long getTimestamp() {
        return timestamp;
    }

    String getTravelMode() {
        return travelMode;
    }

    String getGraphId() {
        return graphId;
    }

    Date getDate() {
        return date;
    }
}
