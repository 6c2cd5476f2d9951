// Replaces the native common core (micommon): plain-Java stand-in, own code.
package com.mapspeople.micommon;

import java.util.ArrayList;

/**
 * What a location query is narrowed by. A null list leaves that part open, an empty list matches
 * nothing; categories are group indexes, types POI type indexes. A floor of Integer.MAX_VALUE and
 * null bounds mean any floor and anywhere.
 */
public final class MIFilterCriteria {
    private final ArrayList<Integer> categories;
    private final ArrayList<Integer> types;
    private final int floor;
    private final MICoordinateBounds bounds;
    private final int take;
    private final int skip;
    private final boolean ignoreSearchableStatus;

    public MIFilterCriteria(ArrayList<Integer> categories, ArrayList<Integer> types, int floor,
                            MICoordinateBounds bounds, int take, int skip, boolean ignoreSearchableStatus) {
        this.categories = categories;
        this.types = types;
        this.floor = floor;
        this.bounds = bounds;
        this.take = take;
        this.skip = skip;
        this.ignoreSearchableStatus = ignoreSearchableStatus;
    }

    public ArrayList<Integer> getCategories() {
        return categories;
    }

    public ArrayList<Integer> getTypes() {
        return types;
    }

    public int getFloor() {
        return floor;
    }

    public MICoordinateBounds getBounds() {
        return bounds;
    }

    public int getTake() {
        return take;
    }

    public int getSkip() {
        return skip;
    }

    public boolean getIgnoreSearchableStatus() {
        return ignoreSearchableStatus;
    }
}
