package com.quadarix.core;

import android.webkit.URLUtil;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Downloads the files of a data set cache item that its scope includes, each into its place in the
 * item's folder, and waits until all have answered.
 */
class ItemTask {
    private final MPDataSetCacheItem item;

    ItemTask(MPDataSetCacheItem item) {
        this.item = item;
    }

    /**
     * Blocks the calling thread until every download has answered, then runs onDownloaded and
     * onComplete, in that order.
     */
    void run(@Nullable Runnable onDownloaded, @Nullable Runnable onComplete) {
        List<HttpRequest> requests = item.buildRequests();
        CountDownLatch latch = new CountDownLatch(requests.size());
        for (HttpRequest request : requests) {
            if (!URLUtil.isValidUrl(request.getUrl())) {
                latch.countDown();
                continue;
            }
            HttpClient2.execute(request, (StreamResultCallback) (response, inputStream, status, lastModified) -> {
                if (inputStream != null && response.getCacheFile() != null) {
                    FileCache2.copyStreamToFile(response.getCacheFile(), inputStream);
                }
                latch.countDown();
            });
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        if (onDownloaded != null) {
            onDownloaded.run();
        }
        if (onComplete != null) {
            onComplete.run();
        }
    }
}
