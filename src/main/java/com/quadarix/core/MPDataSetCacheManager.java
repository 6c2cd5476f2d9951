package com.quadarix.core;

import android.content.Context;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *  This class is used to manage published dataset caches.
 */
public class MPDataSetCacheManager {
    /**
     * Static, so every manager shares one map. On load, entries are keyed by getDataSetId.
     * addDataSetWithCachingScope keys them by solutionId.
     */
    private static final HashMap<String, MPDataSetCache> dataSets = new HashMap<>();
    private final List<MPDataSetCacheSyncListener> syncListeners = new ArrayList<>();
    private final List<MPDataSetCacheListener> listeners = new ArrayList<>();
    private static MPDataSetCacheManager instance = null;
    private static final String CACHED_DATASETS_FILE_NAME = "datasets";
    private static boolean initialized = false;

    private String scopeName(final MPDataSetCacheScope scope){
        switch (scope){
            case FULL:
                return "full";
            case DETAILED:
                return "detailed";
            case BASIC:
                return "basic";
            default:
                return "no_scope";
        }
    }

    /**
     * Synchronize all the datasets with the latest data.
     */
    public void synchronizeDataSets() {
        final List<MPDataSetCache> dataSets = getManagedDataSets();
        synchronizeDataSets(dataSets);
    }

    /**
     * Read a list of the cached datasets from a file
     * @return a list of MPDataSetCache or null if the file could not be opened
     */
    private List<MPDataSetCache> readDataSetsFromFile() {
        ArrayList<MPDataSetCache> dataSetList = new ArrayList<>();

        // A null stream means the file does not exist yet. That case returns null instead of an
        // empty list.
        try (InputStream inputStream = FileCache2.openInputStream(CACHED_DATASETS_FILE_NAME, null)) {
            if (inputStream == null) {
                MPDebugLog.LogW("k0", "getListFromFile() InputStream is null for file: " + CACHED_DATASETS_FILE_NAME);
                dataSetList = null;
            } else {
                com.google.gson.JsonArray dataSetsArray = com.google.gson.JsonParser.parseReader(new InputStreamReader(inputStream)).getAsJsonArray();
                dataSetList.ensureCapacity(dataSetsArray.size());

                for (com.google.gson.JsonElement element : dataSetsArray) {
                    MPDataSetCache dataSetCache = MPJsonParser.parse(element, MPDataSetCache.class);
                    dataSetList.add(dataSetCache);
                }
            }
        } catch (IOException | JsonSyntaxException | com.google.gson.JsonIOException e) {
            // An unparsable file is deleted so later reads do not fail the same way. An
            // IOException leaves the file in place.
            if (!(e instanceof IOException)) {
                FileCache2.deleteResolvedFile(CACHED_DATASETS_FILE_NAME, null);
            } else {
                dataSetList = null;
            }
            e.printStackTrace();
        }

        // After an IOException this returns null; after a parse error, the entries parsed so far.
        return dataSetList;
    }

    /**
     * Read the local datasets and populate the dataSets map
     */
    private void loadDataSetsFromFile() {
        List<MPDataSetCache> dataSetList = readDataSetsFromFile();
        if (dataSetList == null) {
            return;
        }

        for (MPDataSetCache cache : dataSetList) {
            dataSets.put(cache.getDataSetId(), cache);
        }
    }

    /**
     * Synchronizes a list of {@link MPDataSetCache}s with the latest data.
     * @param dataSets List of MPDataSetCache to synchronize
     */
    public void synchronizeDataSets(List<MPDataSetCache> dataSets){
        for(MPDataSetCache cache : dataSets){
            synchronizeDataSet(cache);
        }
    }

    /**
     * Creates a new {@link MPDataSetCache} object. It will be managed by the manager.
     * @param solutionId The solutionId of the dataset
     * @param scope See {@link MPDataSetCacheScope}
     *
     * @return A {@link com.quadarix.core.MPDataSetCache} object
     */
    public MPDataSetCache addDataSetWithCachingScope(String solutionId, MPDataSetCacheScope scope) {
        // An existing dataset is returned as is. The requested scope is not applied to it, and no
        // event or listener call follows.
        final MPDataSetCache existing = dataSets.get(solutionId);
        if (existing != null) {
            return existing;
        }

        final LogEvent event = LogEvent.create(LogDomain.DATASET_MANAGER, Event.DATASET_ADDED)
                .addParameter("sync_scope", scopeName(scope));
        Analytics.getInstance().track(event);

        FileCache fileCache = new FileCache(solutionId);
        MPDataSetCache mpDataSetCache = new MPDataSetCache(solutionId, fileCache, scope);
        dataSets.put(solutionId, mpDataSetCache);

        for (MPDataSetCacheListener listener : listeners) {
            // Status 0 marks an added dataset. removeDataSetCache sends 1.
            listener.onDataSetStatusChanged(mpDataSetCache, 0);
        }

        return mpDataSetCache;
    }

    /**
     *
     * @param listener A custom {@link com.quadarix.core.MPDataSetCacheListener}
     */
    public void addMPDataSetCacheListener(MPDataSetCacheListener listener) {
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    public void addMPDataSetCacheSyncListener(MPDataSetCacheSyncListener listener) {
        if(syncListeners.contains(listener)) return;
        syncListeners.add(listener);
    }

    public MPDataSetCache getDataSetByID(String solutionId){
        return dataSets.get(solutionId);
    }

    /**
     * All the DataSet Caches that have been added through addDataSetWithCachingScope.
     * @return A list of the MPDataSetCache previously added through addDataSetWithCachingScope
     * and has not yet been removed with removeDataSetCache
     */
    public List<MPDataSetCache> getManagedDataSets(){
        List<MPDataSetCache> list = new ArrayList<>();
        for(Map.Entry<String, MPDataSetCache> entry : dataSets.entrySet()){
            list.add(entry.getValue());
        }
        return list;
    }

    /**
     * Get the estimated number of bytes to be downloaded for caching a specific solution.
     * @param dataSetCaches   The collection of dataset caches
     * @param sizeListener    Gets notification of the size for each dataset cache
     */
    public void getSyncSizesForDataSetCaches(List<MPDataSetCache> dataSetCaches, MPDataSetCacheManagerSizeListener sizeListener) {
        // The done callback fires once, after every task has completed. With an empty list it
        // fires right after the start callback.
        sizeListener.onGettingSyncSizesWillStart();
        ArrayList<TaskChain> taskChains = new ArrayList<>();

        for (MPDataSetCache dataSetCache : dataSetCaches) {
            DataSetTask task = dataSetCache.createScopingTask();
            task.addStatusListener(state -> notifySizeReady(sizeListener, dataSetCache, state));
            taskChains.add(task);
        }

        if (taskChains.isEmpty()) {
            notifySizesDone(sizeListener);
            return;
        }
        final AtomicInteger remaining = new AtomicInteger(taskChains.size());
        for (TaskChain task : taskChains) {
            task.execute(null, () -> {
                if (remaining.decrementAndGet() == 0) {
                    notifySizesDone(sizeListener);
                }
            });
        }
    }

    private static void notifySizesDone(MPDataSetCacheManagerSizeListener sizeListener) {
        sizeListener.onGettingSyncSizesDone();
    }

    private static void notifySizeReady(MPDataSetCacheManagerSizeListener sizeListener, MPDataSetCache dataSetCache, TaskState state) {
        if (state == TaskState.FINISHED) {
            sizeListener.onDataSetCacheSizeReady(dataSetCache);
            sizeListener.onDataSetCacheItemSizeReady(dataSetCache.getCacheItem());
        }
    }

    /**
     * If a MPDataSetCache is no longer needed call this method.
     * This method will help the manager to free up space.
     * @param mpDataSetCache The MPDataSetCache which has been previously added by using addDataSetWithCachingScope
     *
     * <p>Notifies {@link com.quadarix.core.MPDataSetCacheListener}s: onDataSetStatusChanged with the mpDataSetCache which has been removed.</p>
     */
    public void removeDataSetCache(MPDataSetCache mpDataSetCache) {
        // The dataset is removed from memory first. The persisted list is rewritten only if it
        // could be read.
        dataSets.remove(mpDataSetCache.getSolutionId());

        LogEvent event = LogEvent.create(LogDomain.DATASET_MANAGER, Event.DATASET_REMOVED)
                .addParameter("sync_scope", scopeName(mpDataSetCache.getScope()));
        Analytics.getInstance().track(event);

        List<MPDataSetCache> list = readDataSetsFromFile();

        if (list != null) {
            synchronized (this) {
                MPDataSetCache localDataSet = null;
                for (MPDataSetCache tempDataSet : list) {
                    // If the file holds duplicates, only the last match is removed.
                    if (tempDataSet.getSolutionId().equals(mpDataSetCache.getSolutionId())) {
                        localDataSet = tempDataSet;
                    }
                }
                if (localDataSet != null) {
                    list.remove(localDataSet);
                }
            }
            FileCache2.saveObject(CACHED_DATASETS_FILE_NAME, null, list);
        }
        // The directory is deleted by dataset id, while the map and file are matched by solution
        // id.
        FileCache2.deleteDirectory(mpDataSetCache.getDataSetId());

        for (MPDataSetCacheListener listener : listeners) {
            listener.onDataSetStatusChanged(mpDataSetCache, 1);
        }
    }

    /**
     * Clears the previously added {@link com.quadarix.core.MPDataSetCacheListener}s and {@link com.quadarix.core.MPDataSetCacheSyncListener}s.
     */
    public void removeListeners() {
        this.listeners.clear();
        this.syncListeners.clear();
    }

    /**
     *
     * @param listener The {@link com.quadarix.core.MPDataSetCacheListener} which needs to be removed.
     */
    public void removeMPDataSetCacheListener(MPDataSetCacheListener listener) {
        this.listeners.remove(listener);
    }

    /**
     *
     * @param listener The {@link com.quadarix.core.MPDataSetCacheSyncListener} which needs to be removed.
     */
    public void removeMPDataSetCacheSyncListener(MPDataSetCacheSyncListener listener) {
        this.syncListeners.remove(listener);
    }

    private void synchronizeDataSet(MPDataSetCache dataSet) {
        if(QuadaRix.isOfflineAllowed()){
            // With no gateway, this fetches one and stops. Its callback then restarts sync for
            // this dataset only, and only if a gateway was resolved.
            if(HttpClient2.getGateway() == null){
                HttpClient2.resolveGateway(dataSet.getDataSetId(), miError -> {
                    if (HttpClient2.getGateway() != null) {
                        synchronizeDataSet(dataSet);
                    }
                });
                return;
            }
            // Sync status values sent to listeners: 1 when scoping starts, 2 when sync completes,
            // 3 when offline use is not allowed.
            notifyDataSetSyncStatus(dataSet, 1);
            TaskChain taskChain = dataSet.createScopingTask();
            MPDataSetCacheItem item = dataSet.getCacheItem();
            taskChain.addStatusListener(state -> MPDataSetCacheManager.this.onScopingFinished(dataSet, item, state));
            taskChain.execute(null, ()->{
                // Once the chain completes, the sync repeats while the dataset still reports that
                // it needs a resync.
                syncIfNeeded(dataSet);
            });
        }
        else {
            notifyDataSetSyncStatus(dataSet, 3);
        }
    }

    private void syncIfNeeded(final MPDataSetCache dataSet) {
        if(dataSet.needsResync()){
            synchronizeDataSet(dataSet);
        }
    }

    private void onScopingFinished(MPDataSetCache dataSet, MPDataSetCacheItem item, TaskState status){
        MPDataSetCacheManager.this.onScopingDone(status, dataSet, item);
    }

    private void notifyDataSetSyncStatus(MPDataSetCache dataSet, int status) {
        for (MPDataSetCacheSyncListener listener : MPDataSetCacheManager.this.syncListeners) {
            listener.onDataSetSyncStatusChanged(dataSet, status);
        }
    }

    private void beginSync(MPDataSetCache dataSet, MPDataSetCacheItem element) {
        // The item is stamped and the whole managed list is saved before any tile unpacking
        // starts, so the file reflects this sync.
        element.setStatus(3);
        element.setTimestamp(System.currentTimeMillis());
        FileCache2.saveObject(CACHED_DATASETS_FILE_NAME, null, getManagedDataSets());
        if(dataSet.includesTiles() && !dataSet.getTileArchives().isEmpty()) {
            TileZipUnpackTask tileZipUnpackTask = new TileZipUnpackTask(dataSet);
            tileZipUnpackTask.addStatusListener(state-> MPDataSetCacheManager.this.onScopeTaskStatus(dataSet, state));
            tileZipUnpackTask.start(null, null);
        }
        else{
            notifyDataSetSyncStatus(dataSet, 2);
        }
        // This runs right after the unpack task is started, without waiting for it to finish.
        element.deleteScopeFiles(dataSet.getScope());
    }

    private void finishSync(MPDataSetCache dataSet, MPDataSetCacheItem element) {
        beginSync(dataSet, element);
    }

    private void onScopeTaskStatus(MPDataSetCache dataSet, TaskState state) {
        // Any state reported by the unpack task is forwarded as status 2.
        notifyDataSetSyncStatus(dataSet, 2);
    }

    private static void markItemReady(MPDataSetCacheItem item) {
        item.setStatus(2);
    }

    private void onScopingDone(TaskState state, MPDataSetCache dataSet, MPDataSetCacheItem element){
        // For any state except FINISHED, only an error is logged. No analytics are sent and the
        // item is not processed.
        if(state != TaskState.FINISHED){
            MPDebugLog.LogE("MPDataSetCacheManager", "Scoping task failed with status: " + state.toString());
            return;
        }
        MPDebugLog.LogI("MPDataSetCacheManager", "Scoping task done");

        final LogEvent event = LogEvent.create(LogDomain.DATASET_MANAGER, Event.DATASET_SYNCHRONIZED)
                .addParameter("sync_scope", scopeName(dataSet.getScope()));
        Analytics.getInstance().track(event);

        ItemTask itemTask = new ItemTask(element);
        // markItemReady sets item status 2. finishSync leads to beginSync, which sets status 3 and
        // persists.
        itemTask.run(()->markItemReady(element),()->
        finishSync(dataSet ,element));
    }

    private MPDataSetCacheManager() {
        LanguageManager.getInstance();
        // Construction reads the persisted file, which needs FileCache2.init. That is why
        // getInstance requires initialize first.
        loadDataSetsFromFile();
    }

    /**
     * Returns the MPDataSetCacheManager instance.
     * @return MPDataSetCacheManager
     * @throws IllegalStateException if MPDataSetCacheManager has not yet been initialized through a call to
     * {@link #initialize(Context)}
     */
    public static MPDataSetCacheManager getInstance() {
        // This is checked on every call, including calls after the instance exists.
        if(!initialized){
            throw new IllegalStateException("MPDataSetCacheManager must be initialized before calling getInstance()");
        }
        if (instance == null) {
            instance = new MPDataSetCacheManager();
        }
        return instance;
    }

    /**
     * @param context A context
     *
     */
    public static void initialize(Context context) {
        FileCache2.init(context);
        initialized = true;
    }


    /**
     * Determines whether MPDataSetCacheManager has been initialized
     * @return true if the manager has been initialized - false if not
     */
    public static boolean isInitialized(){
        return initialized;
    }
}
