package com.quadarix.core;

/**
 * A place where a route can leave or enter a venue graph.
 */
final class EntryPoint {
    /**
     * Type of an entry point that is a transit exit.
     */
    static final int TRANSIT_EXIT = 1;

    MPPoint point;
    String label;
    int type;

    EntryPoint(MPPoint point, String label, int type) {
        this.point = point;
        this.label = label;
        this.type = type;
    }
}
