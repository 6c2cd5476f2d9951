// Replaces the native common core (micommon): plain-Java stand-in, own code.
package com.mapspeople.micommon;

import java.util.ArrayList;

/** The consecutive route edges that run through one room. */
public final class MIRoomPathSegment {
    private final MIPolygon room;
    private final ArrayList<MIEdge> edges;

    public MIRoomPathSegment(MIPolygon room, ArrayList<MIEdge> edges) {
        this.room = room;
        this.edges = edges;
    }

    public MIPolygon getRoom() {
        return room;
    }

    public ArrayList<MIEdge> getEdges() {
        return edges;
    }
}
