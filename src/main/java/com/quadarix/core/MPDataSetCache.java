package com.quadarix.core;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An offline copy of one data set, kept in its own folder at a chosen scope. Its cache item (the
 * cache itself) holds the manifest, sizes and sync status, and is what the manager saves.
 */
public class MPDataSetCache extends MPDataSetCacheItem {
    private transient TaskQueue executor;
    private transient volatile boolean synchronizing;
    private transient MPDataSetCacheScope syncedScope;

    MPDataSetCache(String dataSetId, FileCache fileCache, MPDataSetCacheScope scope) {
        super(dataSetId, fileCache, scope);
    }

    public String getDataSetId() {
        return getId();
    }

    /**
     * A data set is published under its solution's id.
     */
    public String getSolutionId() {
        return getId();
    }

    @Override
    public MPDataSetCacheScope getScope() {
        return super.getScope();
    }

    public MPDataSetCacheItem getCacheItem() {
        return this;
    }

    synchronized TaskQueue getExecutor() {
        if (executor == null) {
            executor = new TaskQueue();
        }
        return executor;
    }

    public boolean isSynchronizing() {
        return synchronizing;
    }

    /**
     * True when the scope was changed after the last synchronization started.
     */
    boolean needsResync() {
        return syncedScope != null && syncedScope != getScope();
    }

    boolean includesTiles() {
        return getScope().typeIsIncluded(MPUrlResourceGroupType.TYPE_TILES);
    }

    /**
     * The downloaded tile archives, as paths under the SDK's files folder.
     */
    ArrayList<String> getTileArchives() {
        ArrayList<String> archives = new ArrayList<>();
        ResourceGroup manifest = getResourceManifest();
        ResourceGroup2 tiles = manifest != null ? manifest.getResource(MPUrlResourceGroupType.TYPE_TILES) : null;
        if (tiles != null) {
            String folder = getFileCache().getRootFolder() + File.separator + MPUrlResourceGroupType.TYPE_TILES.getFolderName();
            for (String url : tiles.getUrls()) {
                String path = folder + File.separator + FileCache.toFileName(url);
                if (FileCache2.fileExists(path, null)) {
                    archives.add(path);
                }
            }
        }
        return archives;
    }

    /**
     * A task that fetches the data set's resource manifest and sets it on the cache item. It
     * finishes when the manifest is set and fails when it cannot be had.
     */
    DataSetTask createScopingTask() {
        return new DataSetTask() {
            @Override
            void start(@Nullable OnStartListener onStartListener, @Nullable OnCompleteListener onCompleteListener) {
                synchronizing = true;
                syncedScope = getScope();
                setState(TaskState.EXECUTING);
                if (onStartListener != null) {
                    onStartListener.onStart();
                }
                HttpRequest request = new HttpRequest.RequestBuilder(SyncUrls.datasetUrl(getDataSetId(), null)).build();
                HttpClient2.execute(request, (ResponseCallback) (response, body, status, lastModified) -> {
                    MPDataSet dataSet = status == 200 && body != null ? MPJsonParser.parse(body, MPDataSet.class) : null;
                    if (dataSet != null && dataSet.getUrlResources() != null) {
                        setUrlResourceCollection(dataSet.getUrlResources());
                        setState(TaskState.FINISHED);
                    } else {
                        setState(TaskState.FAILED);
                    }
                    synchronizing = false;
                    if (onCompleteListener != null) {
                        onCompleteListener.onComplete();
                    }
                });
            }
        };
    }
}
