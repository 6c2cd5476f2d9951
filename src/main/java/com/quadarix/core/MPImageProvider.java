package com.quadarix.core;

import android.graphics.Bitmap;

import com.quadarix.core.errors.MIError;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Image Data loader api
 *
 * Loads images asynchronously, calling the appropriate listener when the task is completed.
 */
public class MPImageProvider implements MPImageProviderInterface
{
    private static final String TAG = "MPImageProvider";

    /**
     * Keyed by URL. Entries are added only after a whole batch completes, and entries with a null
     * bitmap are fetched again on the next request.
     */
    private final    HashMap<String, MPImageBatchItem> cache = new HashMap<>();
    /**
     * Starts true so that the first load creates the executor. terminate sets it back.
     */
    private boolean                                    terminated = true;
    private ThreadPoolExecutor                        executor;

    private static void deliverSingleResult(String imageUrl, OnSingleImageLoadedListener listener,
                                            HashMap results, MIError error) {
        Bitmap bitmap = null;
        // With a null results map, for example on an error, the listener gets a null bitmap.
        if (results != null) {
            var batchItem = (MPImageBatchItem) results.get(imageUrl);
            if (batchItem.getBitmap() != null) {
                bitmap = batchItem.getBitmap();
            }
        }

        listener.onResult(bitmap, error);
    }

    private void dispatchLoads(HashMap results, HashMap loaders, int numItemsToBeLoaded,
                               OnMultipleImagesLoadedListener listener) {
        // A batch that runs after terminate returns without ever calling its listener.
        if (terminated) {
            return;
        }

        // Starts at the number of cache hits, so only the loaders still have to report in.
        var loadedCounter = new AtomicInteger(results.size());

        for (var dataLoader : (Set<Map.Entry>) loaders.entrySet()) {
            BitmapDataLoader loader = (BitmapDataLoader) dataLoader.getValue();
            loader.load(((ParseCallback<Bitmap>) (bitmap, error) -> {
                if (error != null) {
                    MPDebugLog.LogE(TAG, "Got error from DataLoader<Bitmap>");
                } else if (bitmap != null) {
                    MPDebugLog.LogI(TAG, "Got image from DataLoader<Bitmap>");
                }

                MPImageBatchItem resp;
                if (bitmap != null && error == null) {
                    resp = new MPImageBatchItem(bitmap, 200);
                } else {
                    // Status 200 means success. 20 marks a missing bitmap that came with no error.
                    int status = error != null ? error.code : 20;
                    resp = new MPImageBatchItem(bitmap, status);
                }

                results.put(dataLoader.getKey(), resp);
                int loadedItems = loadedCounter.incrementAndGet();
                // Fires once the counter reaches the total. For 3 URLs with 1 cached, the counter
                // starts at 1 and fires after the second loader reports.
                if (loadedItems >= numItemsToBeLoaded) {
                    listener.onResult(results, null);
                    cache.putAll(results);
                }
            }));
        }

        // When every URL was a cache hit, the listener is called at once on the executor thread.
        if (loaders.isEmpty()) {
            listener.onResult(results, null);
        }
    }

    MPImageProvider() {}

    /**
     * Loads a single image asynchronously from a provided URL and notifies the listener with the result.
     *
     * This method initiates an asynchronous operation to load an image from a given image URL. Once the image
     * is successfully loaded or failed at loading, the provided listener's onResult method is called with the
     * result.
     *
     * @param imageUrl The URL of the image to be loaded.
     * @param listener The listener to be notified with the result of the loading operation.
     */
    @Override
    public void loadImageAsync(String imageUrl, OnSingleImageLoadedListener listener) {
        // A whitespace-only URL fails synchronously with error 4000 on the calling thread.
        if (imageUrl == null || imageUrl.isEmpty() || imageUrl.trim().length() == 0) {
            listener.onResult(null, new MIError(4000,
                    "loadImageAsync - Empty or null imageUrl"));
        } else {
            loadImagesAsync(Collections.singletonList(imageUrl),
                    (images, error) -> deliverSingleResult(imageUrl, listener, images, error));
        }
    }

    /**
     * Loads multiple images asynchronously from provided URLs and notifies the listener with the result.
     *
     * This method initiates asynchronous operations to load images from the given list of image URLs. Once all images
     * are loaded successfully or have failed, the provided listener's onResult method is called with the result.
     *
     * @param imageUrlList The list of image URLs to be loaded.
     * @param listener     The listener to be notified with the results of the loading operation.
     */
    @Override
    public void loadImagesAsync(List<String> imageUrlList, OnMultipleImagesLoadedListener listener) {
        // An empty list fails synchronously with error 4000 and null results.
        if (imageUrlList.isEmpty()) {
            listener.onResult(null, new MIError(4000,
                    "loadImagesAsync - Empty imageUrlList"));
            return;
        }

        HashMap<String, BitmapDataLoader>    dataLoaders = new HashMap<>();
        HashMap<String, MPImageBatchItem>        results     = new HashMap<>();

        MPDebugLog.LogI(TAG, "Expect " + imageUrlList.size() + " images/errors from DataLoader<Bitmap>");
        for(String imageUrl : imageUrlList)
        {
            // A cached entry with no bitmap is fetched again rather than reused.
            if (cache.containsKey(imageUrl) && cache.get(imageUrl) != null)
            {
                if (cache.get(imageUrl).getBitmap() != null)
                {
                    results.put(imageUrl, cache.get(imageUrl));
                    continue;
                }
                else {
                    dataLoaders.put(imageUrl, new BitmapDataLoader(new WeakReference<>(QuadaRix.getContext()), imageUrl, QuadaRix.getAPIKey()));
                    continue;
                }
            }
            dataLoaders.put(imageUrl, new BitmapDataLoader(new WeakReference<>(QuadaRix.getContext()), imageUrl, QuadaRix.getAPIKey()));
        }

        // Both maps are keyed by URL, so duplicate URLs in the list count once.
        int numItemsToBeLoaded = dataLoaders.size() + results.size();
        Runnable dispatcher = () -> {
            dispatchLoads(results, dataLoaders, numItemsToBeLoaded, listener);
        };

        // Set up the executor
        if (terminated) {
            final BlockingQueue<Runnable> workQueue = new LinkedBlockingDeque<>();
            // No core threads are kept. An idle worker ends after 10 ms.
            executor = new ThreadPoolExecutor(
                    0, Runtime.getRuntime().availableProcessors(), 10L,
                    TimeUnit.MILLISECONDS, workQueue
            );
            terminated = false;
        }

        if (executor != null) {
            try {
                // A rejected batch never calls its listener.
                executor.execute(dispatcher);
            } catch (RejectedExecutionException e) {
                // Rejected jobs are ignored.
            }
        }
    }

    /**
     * Clears the cache used for storing results of image loading operations.
     */
    @Override
    public void clearCache() {
       // Only the cache is cleared. The executor keeps running.
       cache.clear();
    }

    /**
     * Clears the cache and shuts down the executor, stopping ongoing operations.
     * A later load sets up a new executor.
     */
    @Override
    public void terminate(){
            cache.clear();

            if (executor != null) {
                // Running dispatches are interrupted and queued batches are dropped, with no
                // listener callback.
                executor.shutdownNow();
            }
            terminated = true;
    }

}
