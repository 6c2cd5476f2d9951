package com.quadarix.core;

/**
 * Told the sizes of data set caches as the manager works them out.
 */
public interface MPDataSetCacheManagerSizeListener {
    void onGettingSyncSizesWillStart();

    void onDataSetCacheSizeReady(MPDataSetCache dataSetCache);

    void onDataSetCacheItemSizeReady(MPDataSetCacheItem cacheItem);

    void onGettingSyncSizesDone();
}
