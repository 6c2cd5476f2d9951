package com.quadarix.core;

/**
 * Told how a data set cache's synchronization goes: 1 started, 2 done, 3 offline use not allowed.
 */
public interface MPDataSetCacheSyncListener {
    void onDataSetSyncStatusChanged(MPDataSetCache dataSetCache, int status);
}
