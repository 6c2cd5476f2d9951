package com.quadarix.core;

/**
 * Told when the status of a location source changes.
 */
public interface MPLocationSourceOnStatusChangedListener {
    /**
     * @param status   the new status
     * @param sourceId the id of the source whose status changed
     */
    void onStatusChanged(MPLocationSourceStatus status, int sourceId);
}
