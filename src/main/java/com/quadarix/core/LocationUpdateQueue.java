/*
 * Holds locations by id until a later update contains the same ids, then reports those updated
 * objects to one listener on the main thread. There is one lazily created instance, so
 * cacheLocations and flushLocations share a single pending map.
 */
package com.quadarix.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps locations pending until they show up in an update, then reports them to the listener.<br>
 */
class LocationUpdateQueue {
    private final HashMap<String, MPLocation> pendingLocations = new HashMap<>();

    private static LocationUpdateQueue instance;

    static LocationUpdateQueue getInstance() {
        if (instance == null) {
            instance = new LocationUpdateQueue();
        }

        return instance;
    }

    private OnWillUpdateLocationsOnMap listener;

    void setListener(OnWillUpdateLocationsOnMap listener) {
        this.listener = listener;
    }

    void cacheLocations(List<MPLocation> locations) {
        for (MPLocation loc : locations) {
            // On a duplicate id the first cached location is kept and later ones are dropped.
            if (pendingLocations.containsKey(loc.getLocationId())) {
                continue;
            }
            pendingLocations.put(loc.getLocationId(), loc);
        }
    }

    private LocationUpdateQueue() {
    }

    private void dispatchWillUpdate(List locations) {
        listener.willUpdateLocationsOnMap(locations);
    }

    void flushLocations(List<MPLocation> locations) {
        // Without a listener nothing is removed, so pending locations survive until a listener is
        // set.
        if (listener == null) {
            return;
        }

        if (pendingLocations.size() == 0) {
            return;
        }

        final List<MPLocation> updatedLocs = new ArrayList<>(pendingLocations.size());
        // The incoming objects are reported, not the cached ones. Each matched id is removed, so
        // it is reported at most once. For example, with ids A and B pending and an update holding
        // B and C, only B is posted and A stays pending.
        for (MPLocation loc : locations) {
            if (pendingLocations.containsKey(loc.getLocationId())) {
                updatedLocs.add(loc);
                pendingLocations.remove(loc.getLocationId());
            }
        }

        if (updatedLocs.size() > 0) {
            // The list is built before posting and is not changed afterwards, so the deferred call
            // sees the final set.
            ThreadPools.postMain(() -> dispatchWillUpdate(updatedLocs));
        }
    }
}
