/*
 * Drives MPDataSetCacheManager against the test server. A data set is added at a caching scope and
 * the SDK is loaded on it. Synchronisation, size queries, removal and offline loading are then
 * checked through status events that two listeners write into one shared list. The manager is a
 * singleton, so setUp removes any data set left by another test before registering the listeners.
 * tearDown unregisters them, allows downloads again, and stops the SDK and the server.
 */
package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quadarix.core.errors.MIError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class DataSetCacheTest {

    private ReplacementServer server;
    private MPDataSetCacheManager manager;
    /**
     * Listeners may write from other threads while the test reads, hence a copy-on-write list.
     * Entries are dataSetId:status or sync:status.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final MPDataSetCacheListener listener = (cache, status) -> events.add(cache.getDataSetId() + ":" + status);
    private final MPDataSetCacheSyncListener syncListener = (cache, status) -> events.add("sync:" + status);

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        MPDataSetCacheManager.initialize(RuntimeEnvironment.getApplication());
        manager = MPDataSetCacheManager.getInstance();
        // Removes every data set still managed from an earlier test, so each test starts with
        // none.
        for (MPDataSetCache cache : manager.getManagedDataSets()) {
            manager.removeDataSetCache(cache);
        }
        manager.addMPDataSetCacheListener(listener);
        manager.addMPDataSetCacheSyncListener(syncListener);
    }

    @After
    public void tearDown() {
        manager.removeMPDataSetCacheListener(listener);
        manager.removeMPDataSetCacheSyncListener(syncListener);
        // Download permission is restored so the next test can fetch again.
        ConnectivityChecker.setAllowedToDownload(true);
        QuadaRix.destroy();
        server.stop();
    }

    /** Adds the sample data set at FULL scope and loads the SDK on it. */
    private MPDataSetCache addFullAndLoad() {
        // The cache is added before loading, so the load picks it up;
        // addedDataSetIsManagedAndLoadUsesIt checks that QuadaRix holds this same cache.
        MPDataSetCache cache = manager.addDataSetWithCachingScope(SdkTestSupport.KEY, MPDataSetCacheScope.FULL);
        MIError error = SdkTestSupport.load(SdkTestSupport.KEY);
        assertNull(error == null ? "" : error.code + " " + error.message, error);
        return cache;
    }

    private void sync(MPDataSetCache cache) {
        // Cleared first so a sync:2 from an earlier run cannot end the wait early; the wait lasts
        // up to 20000 ms for status 2.
        events.clear();
        manager.synchronizeDataSets(Collections.singletonList(cache));
        SdkTestSupport.waitFor(() -> events.contains("sync:2"), 20000);
    }

    private static File folder(MPDataSetCache cache, String name) {
        // Resolves a named subfolder of the cache's root, such as images or tiles.
        return FileCache2.filesDirectory(cache.getFileCache().getRootFolder() + File.separator + name);
    }

    @Test
    public void addedDataSetIsManagedAndLoadUsesIt() {
        MPDataSetCache cache = addFullAndLoad();
        // Adding reports status 0 for the data set, and loading reports nothing further to either
        // listener.
        assertEquals(Collections.singletonList(SdkTestSupport.KEY + ":0"), events);
        assertSame(cache, manager.getDataSetByID(SdkTestSupport.KEY));
        assertEquals(Collections.singletonList(cache), manager.getManagedDataSets());
        assertSame(cache, QuadaRix.getInstance().dataSetCache);
        assertEquals(MPDataSetCacheScope.FULL, cache.getScope());
    }

    @Test
    public void synchronizeDownloadsTheScopeAndUnpacksTiles() {
        MPDataSetCache cache = addFullAndLoad();
        long before = System.currentTimeMillis();
        sync(cache);
        // The first event of a run is status 1.
        assertEquals("sync:1", events.get(0));
        // Synced a second time so tiles that already carry the v1_ prefix must not gain it again.
        sync(cache);
        String[] images = folder(cache, "images").list();
        assertEquals(7, images.length);
        File[] tiles = folder(cache, "tiles").listFiles();
        assertTrue(tiles.length > 0);
        for (File f : tiles) {
            assertTrue(f.getName(), f.getName().startsWith("v1_") && !f.getName().startsWith("v1_v1_"));
            // Each tile must have been touched no earlier than one day before the run: before
            // minus 86400000 ms.
            assertTrue(f.lastModified() > before - 86400000L);
        }
        // The timestamp is no earlier than the start of the sync, the cache has a size, and no
        // sync is still running.
        assertTrue(cache.getTimestamp() >= before);
        assertTrue(cache.getCacheSize() > 0);
        assertFalse(cache.isSynchronizing());
    }

    /** What the size listener is told for the data sets, once the manager is done. */
    private List<Object> syncSizes(List<MPDataSetCache> caches) {
        // Copy-on-write because callbacks may arrive on other threads; entries are start, sizes as
        // Longs, and done, in callback order.
        List<Object> told = new CopyOnWriteArrayList<>();
        manager.getSyncSizesForDataSetCaches(caches, new MPDataSetCacheManagerSizeListener() {
            @Override
            public void onGettingSyncSizesWillStart() {
                told.add("start");
            }

            @Override
            public void onDataSetCacheSizeReady(MPDataSetCache dataSetCache) {
                told.add(dataSetCache.getSyncSize());
            }

            @Override
            public void onDataSetCacheItemSizeReady(MPDataSetCacheItem cacheItem) {
                told.add(cacheItem.getSyncSize());
            }

            @Override
            public void onGettingSyncSizesDone() {
                told.add("done");
            }
        });
        // Waits up to 20000 ms for done, then returns the list as it stands.
        SdkTestSupport.waitFor(() -> told.contains("done"), 20000);
        return told;
    }

    /** The sync size the size listener is told for the data set. */
    private long syncSize(MPDataSetCache cache) {
        List<Object> told = syncSizes(Collections.singletonList(cache));
        // One data set gives four entries: start, the data set's size and its item's size, which
        // must be equal, and done.
        assertEquals(4, told.size());
        assertEquals("start", told.get(0));
        assertEquals(told.get(1), told.get(2));
        return (Long) told.get(1);
    }

    @Test
    public void syncSizesFollowTheScope() {
        MPDataSetCache full = addFullAndLoad();
        // FULL gives 250720; after removal, the same key re-added at BASIC gives 600, so the size
        // follows the scope.
        assertEquals(250720, syncSize(full));
        manager.removeDataSetCache(full);
        assertEquals(600, syncSize(manager.addDataSetWithCachingScope(SdkTestSupport.KEY, MPDataSetCacheScope.BASIC)));
        // An empty list still gets start and done, with no sizes between them.
        assertEquals(Arrays.asList("start", "done"), syncSizes(Collections.emptyList()));
    }

    @Test
    public void removeDataSetCacheRemovesItsFiles() {
        MPDataSetCache cache = addFullAndLoad();
        sync(cache);
        // The root is taken before removal because it is checked afterwards.
        File root = FileCache2.filesDirectory(cache.getFileCache().getRootFolder());
        events.clear();
        manager.removeDataSetCache(cache);
        // Removal reports status 1 for the data set, drops it from the manager, deletes the root
        // folder and brings the size to zero.
        assertEquals(Collections.singletonList(SdkTestSupport.KEY + ":1"), events);
        assertNull(manager.getDataSetByID(SdkTestSupport.KEY));
        assertFalse(root.exists());
        assertEquals(0, cache.getCacheSize());
    }

    @Test
    public void offlineLoadStartsFromTheSyncedDataSet() {
        MPDataSetCache cache = addFullAndLoad();
        sync(cache);
        QuadaRix.setOfflineMode(true);
        // The SDK is destroyed and the server stopped, so the load below can only use the synced
        // files.
        QuadaRix.destroy();
        server.stop();
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        assertTrue(QuadaRix.isReady());
        // The reloaded SDK uses the same cache object and finds locations and the seven images.
        assertSame(cache, QuadaRix.getInstance().dataSetCache);
        assertFalse(QuadaRix.getLocations().isEmpty());
        assertEquals(7, folder(cache, "images").list().length);
    }

    @Test
    public void syncWithDownloadsOffIsRefused() {
        MPDataSetCache cache = addFullAndLoad();
        QuadaRix.setOfflineMode(true);
        events.clear();
        // Not waited on: in offline mode the refusal, status 3, is reported before
        // synchronizeDataSets returns and is the only event.
        manager.synchronizeDataSets(Collections.singletonList(cache));
        assertEquals(Collections.singletonList("sync:3"), events);
    }
}
