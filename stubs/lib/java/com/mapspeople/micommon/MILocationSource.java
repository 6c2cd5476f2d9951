// Replaces the native common core (micommon): plain-Java stand-in, own code.
package com.mapspeople.micommon;

import java.util.ArrayList;

/** A source of locations, implemented by the SDK. */
public interface MILocationSource {
    void addLocationsObserver(MILocationsObserver observer);

    void removeLocationsObserver(MILocationsObserver observer);

    ArrayList<MILocation> getLocations();

    int sourceId();

    MILocationSourceStatus status();
}
