package com.quadarix.core;
import com.google.gson.annotations.SerializedName;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Cached files for one dataset, with the resource groups to sync and the scope that picks which of
 * those groups count.
 */
public class MPDataSetCacheItem {

    @SerializedName("id")
    private final String id;
    @SerializedName("scope")
    private MPDataSetCacheScope scope;
    @SerializedName("fileCache")
    private final FileCache fileCache;

    @SerializedName("syncSize")
    private long syncSize;

    @SerializedName("cachedTimestamp")
    private long timestamp;

    @SerializedName("status")
    private int status = 0;

    @SerializedName("urlResourceCollection")
    private ResourceGroup urlResourceCollection;

    MPDataSetCacheItem(String id, FileCache fileCache, MPDataSetCacheScope scope) {
        this.id = id;
        this.fileCache = fileCache;
        this.scope = scope;
    }

    /**
     * @return The cache size in Bytes
     * @see #getSyncSize() for the approximated size information which will be downloaded
     *      from the server
     */
    public long getCacheSize(){
        // Walks the files directory of the root folder recursively and sums regular files only.
        // Returns 0 when fileCache is null.
        long length = 0;
        if (fileCache != null) {
            File file = FileCache2.filesDirectory(fileCache.getRootFolder());

            if (file.isDirectory()) {
                for (File f : file.listFiles()) {
                    if (f.isFile()) {
                        length += f.length();
                    }
                    else
                        length += sizeOf(f);
                }

            }
            else if (file.isFile())
                length += file.length();
        }

        return length;
    }

    /**
     * Recursive helper for getCacheSize. A plain file counts as its own length and a directory
     * counts as the sum of its contents.
     */
    private long sizeOf(File dir)
    {
        long size = 0;
        if (dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                if (file.isFile())
                    size += file.length();
                else
                    size += sizeOf(file);
            }
        }
        else if (dir.isFile())
            size+=dir.length();
        return size;
    }

    /**
     *
     * @deprecated as of QuadaRix SDK 4.1.0, replaced by {@link #getCacheSize()}
     */
    @Deprecated(since = "4.1.0")
    public long getCacheSize(Context context) {
        return getCacheSize();
    }

    /**
     * Delete unused files from last scope, i.e. if the new scope is DETAILED, delete tiles.
     * If the new scope is BASIC, delete extra images as well as tiles.
     * @param newScope The new scope to apply.
     */
    void deleteScopeFiles(MPDataSetCacheScope newScope) {
        String cacheItem = getId();
        switch (newScope){
            case BASIC:
                // Delete extra images
                ResourceGroup2 extraImages = urlResourceCollection.getResource(MPUrlResourceGroupType.TYPE_EXT_IMAGES);
                // Extra images are looked up in the TYPE_IMAGES folder, using the same
                // URL-to-file-name mapping as buildRequests.
                String imageFolder = MPUrlResourceGroupType.TYPE_IMAGES.getFolderName();
                if(extraImages != null){
                    for(String url : extraImages.getUrls()){
                        String fileName = FileCache.toFileName(url);
                        String fullFilePath = new StringBuilder(cacheItem).append(File.separator).append(imageFolder).append(File.separator).append(fileName).toString();
                        FileCache2.deleteFile(fullFilePath);
                    }
                }
            // BASIC falls through to here on purpose, so it also drops the tiles. FULL matches no
            // case and deletes nothing.
            case DETAILED:
                //Delete all tiles
                StringBuilder builder = new StringBuilder(cacheItem);
                builder.append(File.separator).append(MPUrlResourceGroupType.TYPE_TILES.getFolderName());
                String path = builder.toString();
                FileCache2.deleteDirectory(path);
            default:
                break;
        }
    }

    /**
     * Specifying the scope of this dataset. The scope will control what is cached locally.
     * A MPDataSetCacheScope.FULL scope is the largest.
     * A MPDataSetCacheScope.BASIC scope is the smallest.
     *
     * @param scope See MPDataSetCacheScope for the available options.
     */
    void setScope(MPDataSetCacheScope scope) {
        // If the new scope has a lower ordinal value, it is a smaller scope. Here we attempt to delete files to free up space.
        if(scope.ordinal() < this.scope.ordinal()){
            // This runs before the field is updated. Moving to the same or a larger scope deletes
            // nothing.
            deleteScopeFiles(scope);
        }
        this.scope = scope;
    }


    /**
     * Builds one fetch request per URL, but only for groups the current scope includes.
     */
    List<HttpRequest> buildRequests() {
        List<HttpRequest> requests = new ArrayList<>();
        for(ResourceGroup2 group : urlResourceCollection.getResources()){
            if (!scope.typeIsIncluded(group.getType()))
                continue;
            String dirName = group.getType().getFolderName();
            // A group type with no folder name stores its files directly in the root folder. For
            // example, root "abc" with folder "tiles" gives "abc/tiles".
            String folderForGroup = dirName != null ? PathUtils.concat(new StringBuilder().append(fileCache.getRootFolder()), File.separator, dirName) : fileCache.getRootFolder();
            for(String url : group.getUrls()){
                String fileName = FileCache.toFileName(url);
                requests.add(new HttpRequest.RequestBuilder(url).setCacheFile(fileName, folderForGroup).build());
            }

        }
        return requests;
    }

    /**
     * @param status The sync status of this item
     */
    void setStatus(int status) {
        this.status = status;
    }

    void setTimestamp(long timestamp){
        this.timestamp= timestamp;
    }

    /**
     * @param urlResourceCollection A collection of all url resources to sync.
     */
    void setUrlResourceCollection(ResourceGroup urlResourceCollection){
        this.urlResourceCollection = urlResourceCollection;
        // Holds the estimate over all groups, regardless of scope. getSyncSize returns it only
        // while no collection is set.
        this.syncSize = urlResourceCollection.getTotalEstimatedSize();
    }

    public String getId() {
        return id;
    }

    MPDataSetCacheScope getScope() {
        return scope;
    }

    FileCache getFileCache() {
        return fileCache;
    }

    ResourceGroup getResourceManifest() {
        return urlResourceCollection;
    }

    /**
     * Get the approximated size of the part of the dataset which will be downloaded for an offline copy.
     * @return The approximated sync size in bytes
     */
    public long getSyncSize() {
        if(urlResourceCollection != null){
            // This recomputes the estimate so it counts only the groups in the current scope.
            long totalSize = 0;
            for(ResourceGroup2 group : urlResourceCollection.getResources()){
                if(scope.typeIsIncluded(group.getType()))
                    totalSize += group.getEstimatedSize();
            }
            return totalSize;
        }
        else
            return syncSize;
    }

    /**
     * Timestamp of last successful synchronization
     * @return timestamp
     */
    public long getTimestamp() {
        return this.timestamp;
    }

}
