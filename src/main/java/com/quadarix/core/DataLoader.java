/*
 * Generic loader that delivers parsed data of type T to a ParseCallback, drawing on an in-memory
 * map, a cached file under the namespace folder, or a network request. load checks connectivity.
 * When online it calls loadFromNetwork, which sends the request with an If-Modified-Since value
 * taken from the cached file and hands the reply to handleResponse. handleResponse then parses it,
 * retries, or falls back to deliverCached. When offline, load goes straight to deliverCached.
 * Subclasses supply the parsing; namespace and suffix form the memory key, while the file path and
 * the cache file name come from the url field. A cancelled flag is read under the object's monitor
 * at the start of each step and before notifying, and reset clears it together with the listener
 * and cache.
 */
package com.quadarix.core;

import android.content.Context;

import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;

import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

abstract class DataLoader<T> {
    protected WeakReference<Context> contextRef;
    protected ParseCallback<T> listener;
    /**
     * Keyed by getCacheKey(), or by namespace alone when useDynamicKey is false. getData and
     * putCache choose the key the same way, so flipping useDynamicKey between a put and a get
     * reads a different entry.
     */
    protected HashMap<java.lang.String, T> memoryCache = new HashMap<>(1);
    protected boolean useDynamicKey = true;
    private boolean cancelled;
    /**
     * MIError code reported when neither network nor stored data can be delivered, and when parse
     * retries run out.
     */
    protected int defaultErrorCode = 11;
    /**
     * Counts category 4 and parse retries, up to 5. It is reset to 0 after handleResponse notifies the
     * listener.
     */
    protected int retryCount = 0;

    // Cache keys
    protected java.lang.String namespace;
    protected java.lang.String suffix;
    /**
     * The file path and the cache file name are derived from this field, not from the url argument
     * of load. load(callback) and the fallback paths in deliverCached and handleResponse also use
     * this field.
     */
    protected java.lang.String url;

    DataLoader(WeakReference<Context> contextRef, java.lang.String namespace, @Nullable java.lang.String suffix) {
        this.contextRef = contextRef;
        this.namespace = namespace;
        this.suffix = suffix;
    }

    protected synchronized boolean isCancelled() {
        return cancelled;
    }


    /**
     * File length recorded by loadFromFile just before its 10 ms pause; reset puts it back to 0.
     */
    protected long lastSize;

    protected @Nullable T getData() {
        java.lang.String key = useDynamicKey ? getCacheKey() : namespace;
        return memoryCache.get(key);
    }

    /**
     * Subclasses return null for unusable input. Gson syntax or IO exceptions thrown here are
     * caught by handleResponse and loadFromFile, and each of those retries in its own way.
     */
    protected abstract T parseString(java.lang.String json);
    protected abstract T parse(InputStream inputStream);
    protected abstract void setLanguage(java.lang.String filepath);

    protected void setListener(ParseCallback<T> listener) {
        this.listener = listener;
    }

    protected void load(ParseCallback<T> callback) {
        load(url, callback);
    }

    protected java.lang.String getFilePath() {
        java.lang.String path = null;
        // The last '_'-separated piece of the file name, lowercased, acts as the extension. For
        // example, a name ending in "_PNG" yields "png" and is placed at namespace/images/name.
        // Any other ending is joined to namespace through PathUtils. A name without '_' is tested
        // whole.
        java.lang.String fileName = FileCache.toFileName(url);
        java.lang.String[] split = fileName.split("_");
        boolean useImages = false;
        if(split.length > 0) {
            java.lang.String extension = split[split.length - 1].toLowerCase(Locale.ROOT);
            switch (extension) {
                case "jpg":
                case "jpeg":
                case "png":
                case "gif":
                case "bmp":
                case "tif":
                case "tiff":
                    useImages = true;
                    break;
            }
        }

        if( useImages )
            path = namespace  + File.separator + "images" + File.separator + fileName;
        else
            path = PathUtils.join(new StringBuilder().append(namespace), File.separator, fileName);


        return path;
    }

    /**
     * Returns the cached file's last-modified value as formatted by FileCache2, for use as
     * If-Modified-Since; returns null when no file exists.
     */
    protected java.lang.String readFileText() {
        if( !hasFile() )
            return null;

        File file = FileCache2.resolveFile(getFilePath(), null);
        return FileCache2.formatLastModified(file);
    }

    protected boolean hasFile() {
        return FileCache2.fileExists(getFilePath(), null);
    }

    protected InputStream openFile(java.lang.String filePath) {
        if( FileCache2.fileExists(filePath, null) )
            return FileCache2.openInputStream(filePath, null);
        else
            return null;
    }

    /**
     * The stream is closed even when parse throws, so callers need not close it on the exception
     * path.
     */
    protected T parseStream(InputStream inputStream) throws IOException {
        try {
            return parse(inputStream);
        } finally {
            inputStream.close();
        }
    }

    protected void clearCache() {
        if(memoryCache != null)
            memoryCache.clear();
    }

    protected void putCache(T data) {
        java.lang.String key = useDynamicKey ? getCacheKey() : namespace;
        memoryCache.put(key, data);
    }

    /**
     * The listener field is copied into a local once, so the null check and the call see the same
     * reference even if setListener or reset runs in between.
     */
    protected void notifyListener(@Nullable T data, @Nullable com.quadarix.core.errors.MIError error) {
        synchronized (this) {
            if (isCancelled())
                return;
        }

        ParseCallback<T> listener = this.listener;
        if( listener != null )
            listener.onResult(data, error);
    }

    /**
     * The two flags say whether file or memory data was available when the request started; they
     * are passed unchanged to handleResponse to decide whether a failure can fall back to stored
     * data.
     */
    protected void loadFromNetwork(java.lang.String url, boolean fromFileFirst, boolean fromMemFirst) {

        synchronized (this) {
            if (cancelled) return;
        }

        HttpRequest.RequestBuilder requestBuilder = new HttpRequest.RequestBuilder(url);

        // Only a cached file that still parses earns a conditional request. An unparsable file is
        // deleted inside loadFromFile, and the request then goes out without If-Modified-Since.
        if( checkFile() && readFileText() != null)
            requestBuilder.setIfModifiedSince(readFileText());

        // The response body is written to a cache file named from this.url in namespace, even when
        // a different url argument is being fetched.
        requestBuilder.setCacheFile(FileCache.toFileName(this.url), this.namespace);

        // handleResponse runs on whatever thread HttpClient2 invokes the callback on, not on the
        // caller's thread.
        HttpClient2.execute(requestBuilder.build(), (ResponseCallback) (request, data, responseCode, ims) ->
            this.handleResponse(fromFileFirst, fromMemFirst, url, request, data, responseCode, ims));
    }

    protected void load(final java.lang.String url, ParseCallback<T> listener) {
        synchronized (this) {
            if (isCancelled())
                return;
        }

        // The listener is set before any I/O, so every later path, including the offline error
        // below, reports to this callback.
        this.listener = listener;

        // checkFile fully parses the stored file, so a corrupt file counts as absent here and is
        // deleted.
        boolean hasFile = checkFile();

        T cached =  getData();
        boolean hasCached = cached != null;

        // A null contextRef is treated as offline without calling ConnectivityChecker.
        boolean online = this.contextRef != null && ConnectivityChecker.isOnline(this.contextRef.get());
        // When online the network is always tried first, even when memory or file data exists;
        // stored data is only a fallback chosen in handleResponse.
        if( online )
            loadFromNetwork(url, hasFile, hasCached);
        else if( hasFile )
            deliverCached(url, hasCached, true);
        else {
            MPDebugLog.LogE("v", "No offline data available and no connection");
            // Offline with no usable file reports defaultErrorCode, even if the memory cache holds
            // data.
            notifyListener(null, new MIError(defaultErrorCode));
        }
    }

    protected void deliverCached(java.lang.String url, boolean fromMemFirst, boolean fromFileFirst) {
        synchronized (this) {
            if (isCancelled())
                return;
        }

        // Memory data is served as-is unless absent or a LocationCollection; in those cases the
        // file is parsed again and the result replaces the cache entry.
        T currentCache = getData();
        T loadData = currentCache;

        if (currentCache == null || currentCache instanceof LocationCollection) {
            loadData = loadFromFile();
            if (loadData != null)
                putCache(loadData);
        }

        // When the requested url differs from this.url and this.url contains "appUserRoleIds", a
        // fresh network load of this.url runs instead of notifying. Otherwise the listener gets
        // the data, or defaultErrorCode if nothing loaded.
        if (!url.equals(this.url) && this.url.contains("appUserRoleIds"))
            loadFromNetwork(this.url, fromMemFirst, fromFileFirst);
        else
            notifyListener(loadData, (loadData != null) ? null : new MIError(defaultErrorCode));
    }

    /**
     * Turns one HTTP outcome into parsed data, stored data, a retry, or an MIError, notifying the
     * listener at most once per call. The category comes from two external classifiers; values
     * other than 1 to 4 go to the default branch.
     */
    private void handleResponse(boolean fromFileFirst, boolean fromMemFirst, java.lang.String url, HttpRequest request, @Nullable java.lang.String response, int responseCode, @Nullable java.lang.String lastModified) {

        // True when this call must notify the listener itself; false only while a retry is
        // pending. Branches that hand off to deliverCached return before it is read.
        boolean runOnMain;
        synchronized (this) {
            if (isCancelled())
                return;
        }

        T thisData = null;
        MIError error = null;

        try {
            int responseCategory = ErrorClassifier.classify(ResponseCategory.categorize(responseCode));
            switch (responseCategory) {
                case 1:
                    if (responseCode == 200) {
                        // Bodies shorter than two characters, such as "" or "x", are not parsed.
                        // The getData lookup below can still succeed from an earlier cache entry
                        // for the same key.
                        if (response != null && response.length() >= 2) {
                            thisData = parseString(response);
                        }

                        if (thisData != null) {
                            putCache(thisData);
                        }

                        // The result is re-read from the cache rather than taken from thisData, so
                        // a 200 with an unparsable or short body still succeeds if the cache
                        // already holds data. Only an empty cache yields error 20.
                        T data = getData();
                        if (data != null) {
                            thisData = data;
                            runOnMain = true;
                        } else {
                            error = new MIError(20, "v" + " successfully loaded and parsed request, but no data is available");
                            runOnMain = true;
                        }
                    } else {
                        // Any other code in this category reports 8000 with the raw code.
                        error = new MIError(8000, responseCode);
                        runOnMain = true;
                    }
                    break;
                case 2:
                    if (responseCode == 304) {
                        // A 304 is treated as "stored data is current" and served through
                        // deliverCached, which notifies.
                        deliverCached(this.url, fromFileFirst, fromMemFirst);
                        return;
                    } else {
                        error = new MIError(8000, responseCode);
                        runOnMain = true;
                    }
                    break;
                case 3:
                    // 403 reports error 100 even when stored data exists; only other codes in this
                    // category may fall back to the cache.
                    if (responseCode == 403) {
                        error = new MIError(100, responseCode);
                        runOnMain = true;
                    } else if (fromFileFirst || fromMemFirst) {
                        deliverCached(this.url, fromFileFirst, fromMemFirst);
                        return;
                    } else {
                        error = new MIError(8002, responseCode);
                        runOnMain = true;
                    }
                    break;
                case 4:
                    // With retryCount starting at 0, replies seen at counts 0 to 4 each wait 500
                    // ms on this thread and re-request. The reply seen at count 5 falls back to
                    // stored data, or reports 8001 when there is none.
                    if (this.retryCount < 5) {
                        MPDebugLog.LogE("v", "Received error: " + responseCode + "\t\t retrying...");
                        try {
                            java.lang.Thread.sleep(500L);
                        } catch (InterruptedException iex) {
                            iex.printStackTrace();
                        }
                        loadFromNetwork(url, fromFileFirst, fromMemFirst);
                        this.retryCount++;
                        runOnMain = false;
                    } else if (fromFileFirst || fromMemFirst) {
                        MPDebugLog.LogE("v", "Received error: " + responseCode + "\t\t fallback to cached data.");
                        this.retryCount = 0;
                        deliverCached(this.url, fromFileFirst, fromMemFirst);
                        return;
                    } else {
                        MPDebugLog.LogE("v", "Received error: " + responseCode + "\t\t And no cached data found!");
                        error = new MIError(8001, responseCode);
                        runOnMain = true;
                    }
                    break;
                default:
                    error = new MIError(8000, responseCode);
                    runOnMain = true;
                    break;
            }

            // The counter is cleared only after a real notification, so a later load starts with a
            // full set of retries.
            if (runOnMain) {
                notifyListener(thisData, error);
                this.retryCount = 0;
            }

        } catch (com.google.gson.JsonIOException | JsonSyntaxException ex) {
            // Gson exceptions can only come from parseString in category 1, since the cache write
            // and notification follow it.
            ex.printStackTrace();
            // A parse exception triggers a fresh load with both cache flags false, up to 5 times.
            if (this.retryCount < 5) {
                this.retryCount++;
                loadFromNetwork(url, false, false);
            } else {
                this.retryCount = 0;
                notifyListener(null, new MIError(defaultErrorCode));
            }
        }
    }

    /**
     * Returns null in three cases: no file exists, the parse yields null, or parsing keeps failing
     * without the file growing. The last two also delete the file.
     */
    protected T loadFromFile() {
        java.lang.String filepath = getFilePath();

        InputStream i = openFile(filepath);

        if( i == null )
            return null;

        T loadedData;

        try {
            loadedData = parseStream(i);
            i.close();

            if( loadedData == null ) {
                FileCache2.deleteResolvedFile(filepath, null);
            }
        } catch( IOException | com.google.gson.JsonIOException | JsonSyntaxException je ) {
            // The file may still be written; retry while it keeps growing
            lastSize = FileCache2.resolveFile(filepath, null).length();
            try {
                java.lang.Thread.sleep(10);
            } catch (InterruptedException iex) {
                iex.printStackTrace();

                return loadFromFile();
            }
            // Example: 4096 bytes before the 10 ms pause and 8192 after means the writer is still
            // going, so parsing is retried. Equal sizes mean the file is treated as corrupt and
            // removed.
            if( lastSize < FileCache2.resolveFile(filepath, null).length() ) {
                return loadFromFile();
            }
            else {
                FileCache2.deleteResolvedFile(filepath, null);
                return null;
            }
        }
        return loadedData;
    }

    /**
     * Parses the cached file only to tell whether there is one that parses.
     */
    protected boolean checkFile() {
        // Because a null parse deletes the file inside loadFromFile, this check can remove a bad
        // cache file as a side effect.
        return loadFromFile() != null;
    }

    java.lang.String getCacheKey() {
        // Example: namespace "venues" with suffix "en" gives "venues_en"; a null suffix gives
        // "venues_null" by string concatenation.
        return this.namespace + "_" + this.suffix;
    }

    /**
     * Synchronized with isCancelled so a concurrent step sees either the old or the fully reset
     * cancelled flag. The memory cache is emptied for every key, not just the current one.
     */
    protected synchronized void reset() {
        this.listener = null;
        useDynamicKey = true;
        lastSize = 0;
        this.cancelled = false;

        memoryCache.clear();
    }
}
