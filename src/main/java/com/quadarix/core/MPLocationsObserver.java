/*
 * Each of the three callbacks passes the reporting source, so one observer can follow several
 * location sources and tell them apart.
 */
package com.quadarix.core;

import java.util.List;

/**
 * Receives the changes of an {@link MPLocationSource}.
 */
public interface MPLocationsObserver {
    void onLocationsUpdated(List<MPLocation> locations, MPLocationSource source);

    void onLocationsDeleted(List<MPLocation> locations, MPLocationSource source);

    void onStatusChanged(MPLocationSourceStatus status, MPLocationSource source);
}
