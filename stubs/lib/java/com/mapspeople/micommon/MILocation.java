// Replaces the native common core (micommon): plain-Java stand-in, own code.
package com.mapspeople.micommon;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * A location as the core indexes it. Two MILocations are equal when they carry the same location
 * index, so a list holds each location once. The parent, base type, sort order and building flag
 * are accepted but not used by the queries.
 */
public final class MILocation {
    private final int index;
    private final ArrayList<String> aliases;
    private final ArrayList<Integer> categories;
    private final EnumSet<MILocationStatus> status;
    private final ArrayList<MITextProperty> textProperties;
    private final MIGeometry geometry;
    private final float floor;
    private final int poiTypeIndex;

    public MILocation(int index, int parentIndex, ArrayList<String> aliases, ArrayList<Integer> categories,
                      EnumSet<MILocationStatus> status, MIBaseType baseType, ArrayList<MITextProperty> textProperties,
                      MIGeometry geometry, float floor, int poiTypeIndex, int sortOrder, boolean hasBuilding) {
        this.index = index;
        this.aliases = aliases;
        this.categories = categories;
        this.status = status;
        this.textProperties = textProperties;
        this.geometry = geometry;
        this.floor = floor;
        this.poiTypeIndex = poiTypeIndex;
    }

    public int getIndex() {
        return index;
    }

    public ArrayList<String> getAliases() {
        return aliases;
    }

    public ArrayList<Integer> getCategories() {
        return categories;
    }

    public EnumSet<MILocationStatus> getStatus() {
        return status;
    }

    public ArrayList<MITextProperty> getTextProperties() {
        return textProperties;
    }

    public MIGeometry getGeometry() {
        return geometry;
    }

    public float getFloor() {
        return floor;
    }

    public int getPoiTypeIndex() {
        return poiTypeIndex;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MILocation && ((MILocation) obj).index == index;
    }

    @Override
    public int hashCode() {
        return index;
    }
}
