package com.quadarix.core;

import java.util.List;

/**
 * A provider of locations. Its locations appear in queries and on the map; it reports additions,
 * updates, deletions and status changes to its {@link MPLocationsObserver}s.
 */
public interface MPLocationSource {
    List<MPLocation> getLocations();

    void addLocationsObserver(MPLocationsObserver observer);

    void removeLocationsObserver(MPLocationsObserver observer);

    MPLocationSourceStatus getStatus();

    int getSourceId();

    void clearCache();

    void terminate();
}
