package com.quadarix.core;

import java.util.List;

/**
 * Internal listener for location data changes, relayed from the location sources by source id.
 */
interface LocationDataListener {
    void onLocationsUpdated(List<MPLocation> locations, int sourceId);

    void onLocationsDeleted(List<MPLocation> locations, int sourceId);

    void onStatusChanged(MPLocationSourceStatus status, int sourceId);
}
