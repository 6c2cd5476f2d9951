package com.quadarix.core;

/**
 * Told when a data set cache is added (status 0) to or removed (status 1) from the manager.
 */
public interface MPDataSetCacheListener {
    void onDataSetStatusChanged(MPDataSetCache dataSetCache, int status);
}
