// Replaces the native common core (micommon): plain-Java stand-in, own code.
package com.mapspeople.micommon;

/** What a location query asks for: free text (null for any) and a point to order by (or null). */
public final class MIQueryCriteria {
    private final String query;
    private final MICoordinate near;

    public MIQueryCriteria(String query, MICoordinate near) {
        this.query = query;
        this.near = near;
    }

    public String getQuery() {
        return query;
    }

    public MICoordinate getNear() {
        return near;
    }
}
