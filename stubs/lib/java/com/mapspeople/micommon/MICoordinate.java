// Replaces the native common core (micommon): plain-Java stand-in, own code.
package com.mapspeople.micommon;

public final class MICoordinate {
    private final double lat;
    private final double lng;

    public MICoordinate(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
