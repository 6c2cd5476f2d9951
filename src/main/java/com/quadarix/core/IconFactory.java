/*
 * Turns resource ids, drawables, existing bitmaps and remote image URLs into bitmaps, gives each
 * result a string key, and hands callers only that key through a ResultListener; the bitmap itself
 * is fetched afterwards with getCachedBitmap, getBitmapAsync or getScaledBitmap, which fall back
 * to the default (or developer-mode debug) bitmap. Local sources are keyed by the MD5 of their
 * pixels, so identical pixels share one entry; URL loads are keyed by a hash of the request
 * parameters. Every key is recorded in cacheKeys and its LruCacheKey in the memory LRU, and some
 * paths also write a PNG to the disk cache, which opens asynchronously after construction. The
 * pending-key set coalesces repeated URL requests, and the singleton is rebuilt from scratch after
 * reset.
 */
package com.quadarix.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.errors.MIErrorEnum;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Creates, scales and caches bitmap icons for map markers and overlays.
 * Uses an in-memory LRU cache backed by a disk cache, and does the heavy work on background threads.
 */
final class IconFactory {

    // ---- Static configuration ----
    static final int errorIconRes = R.drawable.misdk_ic_error_24dp;
    /**
     * errorIconRes backs debugBitmap, which replaces the default marker whenever developer mode is
     * on; this resource backs defaultBitmap.
     */
    static final int defaultMarkerRes = R.drawable.misdk_default_marker;

    // ---- Singleton ----
    private static IconFactory instance = null;

    // ---- Cache internals ----
    private final ImageLruCache<Bitmap> memoryCache;
    /**
     * Maps every handed-out key (MD5 hex, request hash, or an alias made by addKey) to the
     * LruCacheKey used in memoryCache; an entry stays here even after memoryCache evicts its
     * bitmap.
     */
    private final Map<String, LruCacheKey<Bitmap>> cacheKeys;
    /**
     * Stays null until openDiskCache runs on an IO thread; every use checks for null and isClosed
     * under diskLock, so before opening or after reset disk reads return null and disk writes are
     * skipped.
     */
    private com.jakewharton.disklrucache.DiskLruCache diskCache = null;
    /**
     * Guards both the diskCache reference and every operation on it, including close in reset.
     */
    private final Object diskLock = new Object();

    // ---- Pre-baked bitmaps ----
    private final int iconSize = DisplayScale.scaleDimension(MapConstants.defaultIconSize.getHeight());
    /**
     * Returned, with the key "default", wherever a requested bitmap is missing and developer mode
     * is off.
     */
    private final Bitmap defaultBitmap;
    private final Bitmap debugBitmap;
    /**
     * Request hashes of URL loads that are running or have succeeded; guarded by synchronizing on
     * the set itself, and removed only when a load fails, so after a success a repeat request gets
     * its key back at once without loading again.
     */
    private final HashSet<String> pendingKeys = new HashSet<>(100);

    // ---- Stored icon dimensions ----
    private final Map<String, MPIconSize> iconSizes = Collections.synchronizedMap(new HashMap<>());

    /**
     * Sizer for memoryCache in the same unit as the constructor's budget; a 96×96 bitmap at 4
     * bytes per pixel is 36,864 bytes and counts as 36, and anything under 1000 bytes counts as 0.
     */
    private static int sizeInKb(Bitmap bitmap) {
        return bitmap.getAllocationByteCount() / 1000;
    }

    /**
     * Checked on each call, so switching developer mode changes the fallback straight away.
     */
    Bitmap getDefaultBitmap() {
        return MPDebugLog.isDeveloperMode() ? debugBitmap : defaultBitmap;
    }

    /**
     * Null when the key was never sized; addKey can also store null here when its source key had
     * no size.
     */
    MPIconSize getIconSize(String key) {
        return iconSizes.containsKey(key) ? iconSizes.get(key) : null;
    }

    /**
     * Loader for the LruCacheKey built in processIcon, repeating that method's resource load with
     * the same ids and final size.
     */
    private static Bitmap createPlaceholder(int res, int placeholder, int width, int height) {
        return BitmapHelper.loadResourceBitmap(res, placeholder, width, height, true, false);
    }

    /**
     * Reset the singleton, clearing all in-memory and on-disk cache state.
     */
    static synchronized void reset() {
        // Runs under the class monitor, the same one getInstance uses, so no new instance can be
        // created halfway through the reset.
        if (instance != null) {
            // Clear memory cache
            if (instance.memoryCache != null) {
                // Clears the key map before evicting so no lookup finds a key whose bitmap has
                // already been dropped.
                instance.cacheKeys.clear();
                instance.memoryCache.evictAll();
            }

            // Close and clear disk cache
            synchronized (instance.diskLock) {
                // The same null/closed guard as every other disk access; a cache that never opened
                // is simply skipped.
                if (instance.diskCache != null && !instance.diskCache.isClosed()) {
                    try {
                        instance.diskCache.close();
                        // Cleared only after a successful close; if close throws, the reference is
                        // kept and only the stack trace is printed.
                        instance.diskCache = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Dropped in every case, so the next getInstance builds a fresh instance with a new memory
        // cache and a newly opened disk cache.
        instance = null;
    }

    /**
     * Rejects the empty string that computeMd5Key returns for a null bitmap or when MD5 is
     * unavailable; expects a non-null key.
     */
    private boolean isValidKey(String key) {
        return !key.isEmpty();
    }

    /**
     * Lazily creates the singleton; the constructor loads the two fallback bitmaps on the calling
     * thread.
     */
    public static synchronized IconFactory getInstance() {
        if (instance == null) {
            instance = new IconFactory();
        }
        return instance;
    }

    /**
     * Read a bitmap from the disk cache.
     */
    private Bitmap readDiskBitmap(String key) {
        // Holding diskLock for the whole read keeps reset from closing the cache between get and
        // decode.
        synchronized (diskLock) {
            // Returns null while the disk cache is not open yet, failed to open, or was closed by
            // reset.
            if (diskCache != null && !diskCache.isClosed()) {
                try {
                    com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = diskCache.get(key);
                    if (snapshot != null) {
                        // Value index 0 because the cache is opened with one value per entry; the
                        // 1,000,000-byte buffer matches the one used for writing.
                        InputStream inputStream = new BufferedInputStream(snapshot.getInputStream(0), 1_000_000);
                        // May yield null when the stored bytes cannot be decoded, which callers
                        // treat the same as a miss.
                        Bitmap decodedBitmap = BitmapFactory.decodeStream(inputStream);
                        // Closing the snapshot releases the entry's file handles once decoding is
                        // done.
                        snapshot.close();
                        return decodedBitmap;
                    }
                } catch (IOException e) {
                    // Logged only when the exception carries a message; the method then falls
                    // through to null.
                    if (e.getMessage() != null) {
                        MPDebugLog.LogE("y0", e.getMessage());
                    }
                }
            }
        }
        return null;
    }

    /**
     * The four reload methods all read the same disk entry; each is the loader of LruCacheKeys for
     * bitmaps that were also written to disk.
     */
    private Bitmap reloadScaledBitmap(String key) {
        return readDiskBitmap(key);
    }

    private Bitmap reloadResizedBitmap(String key) {
        return readDiskBitmap(key);
    }

    private Bitmap reloadFetchedIcon(String key) {
        return readDiskBitmap(key);
    }

    private Bitmap reloadCachedBitmap(String key) {
        return readDiskBitmap(key);
    }

    /**
     * Memory only, with no disk fallback: a missing key or an evicted bitmap gives the fallback
     * bitmap paired with "default", which is how callers tell a miss from a hit.
     */
    Pair<Bitmap, String> getCachedBitmap(String key) {
        Bitmap bitmap = null;
        LruCacheKey<Bitmap> cacheKey = cacheKeys.get(key);
        if (cacheKey != null) {
            bitmap = memoryCache.get(cacheKey);
        }

        if (bitmap == null) {
            // Return the pre-baked default bitmap
            bitmap = MPDebugLog.isDeveloperMode() ? debugBitmap : defaultBitmap;
            return new Pair<>(bitmap, "default");
        }
        return new Pair<>(bitmap, key);
    }

    /**
     * Loader for processDrawable's entries, rendering with the same final size and the same last
     * flag as the first render.
     */
    private static Bitmap createFromDrawable(Drawable drawable, int gravity, int width, int height) {
        return BitmapHelper.drawableToBitmap(drawable, gravity, width, height, false);
    }

    /**
     * Runs on an IO thread posted by the constructor; DiskLruCache.open takes the directory, an
     * app version, values per entry (1, matching index 0 in reads and writes) and a
     * 500,000,000-byte size cap.
     */
    private void openDiskCache() {
        synchronized (diskLock) {
            try {
                diskCache = com.jakewharton.disklrucache.DiskLruCache.open(
                        FileCache2.cacheDirectory("bitmaps"),
                        566,
                        1,
                        500_000_000L);
            } catch (IOException e) {
                // On failure diskCache stays null and all disk steps are skipped for this
                // instance's lifetime.
                e.printStackTrace();
            }
        }
    }

    /** Compute an MD5 hex string from a bitmap's pixel data. */
    String computeMd5Key(Bitmap bitmap) {
        if (bitmap == null) {
            // The empty string is the failure signal that isValidKey and deliverResult check for.
            return "";
        }
        // Sized by getAllocationByteCount so the whole pixel copy fits into the buffer.
        ByteBuffer bitmapBuffer = ByteBuffer.allocate(bitmap.getAllocationByteCount());
        bitmap.copyPixelsToBuffer(bitmapBuffer);
        byte[] digest;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bitmapBuffer.array());
            digest = messageDigest.digest();
        } catch (NoSuchAlgorithmException unused) {
            // An empty digest makes the loop below produce the empty failure key.
            digest = new byte[0];
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            // Each signed byte becomes two hex digits, e.g. (byte) 0xA5 formats as "A5" and ends
            // up as "a5"; a full MD5 gives 32 characters.
            builder.append(String.format("%02X", b));
        }
        return builder.toString().toLowerCase(Locale.ROOT);
    }

    /**
     * Loader for processSizedIcon, repeating its square size: with an iconSize of 96 and scale 1.5
     * the side is (int) 144.0 = 144.
     */
    private Bitmap createScaledIcon(Float scale, int group, int entry) {
        if (scale != null && scale != 1.0f) {
            return BitmapHelper.loadResourceBitmap(
                    group, entry,
                    (int) (iconSize * scale), (int) (iconSize * scale),
                    true, true);
        }
        return BitmapHelper.loadResourceBitmap(group, entry, iconSize, iconSize, true, true);
    }

    /**
     * Loader for processDrawableSized with the same square sizing as createScaledIcon.
     */
    private Bitmap createScaledDrawableIcon(Float scale, Drawable src, int gravity) {
        if (scale != null && scale != 1.0f) {
            return BitmapHelper.drawableToBitmap(src, gravity,
                    (int) (iconSize * scale), (int) (iconSize * scale), true);
        }
        return BitmapHelper.drawableToBitmap(src, gravity, iconSize, iconSize, true);
    }

    /**
     * Loader for processImageLoad's entries, taking the same scaled or unscaled branch as the
     * first load.
     */
    private Bitmap scaleOrLoadImage(Float scale, String url, int width, int height) {
        if (scale == null || scale == 1.0f) {
            return loadImageSync(url, width, height);
        }
        return loadImageScaled(url, width, height, scale);
    }

    /**
     * Unlike getCachedBitmap this reads the disk cache, so only keys whose bitmaps were written to
     * disk (cacheBitmap, resize, scale and icon-fetch paths) resolve here; memory-only keys give
     * the fallback bitmap.
     */
    Bitmap getScaledBitmap(String key, double resMultiplier) {
        Bitmap bitmap = null;
        LruCacheKey<Bitmap> cacheKey = cacheKeys.get(key);
        if (cacheKey != null) {
            // Uses cacheKey.getKey() rather than the given key; an alias from addKey shares its
            // source's LruCacheKey object.
            bitmap = readDiskBitmap(cacheKey.getKey());
        }

        if (bitmap != null) {
            // A 2000×1200 bitmap with resMultiplier 5 becomes 500×300; with resMultiplier 20 or
            // more, or with both sides at most 1000, it is returned as stored.
            if (shouldDownscale((float) resMultiplier, bitmap.getHeight(), bitmap.getWidth())) {
                return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 4, bitmap.getHeight() / 4, true);
            }
            return bitmap;
        } else {
            return MPDebugLog.isDeveloperMode() ? debugBitmap : defaultBitmap;
        }
    }

    /**
     * Turns the asynchronous loader into a blocking call; it runs on a pool thread from
     * processIconFetch and waits until scaleToFit counts down the latch.
     */
    private Bitmap fetchIconBitmap(String iconUrl, double aspectRatio, double maxWidth, double maxHeight) {
        // One-element array so the callback lambda can hand its result back to this thread.
        final Bitmap[] iconBitmap = {null};
        final CountDownLatch latch = new CountDownLatch(1);

        BitmapDataLoader bitmapDataLoader = new BitmapDataLoader(
                new WeakReference<>(QuadaRix.getContext()),
                iconUrl,
                QuadaRix.getAPIKey());

        ParseCallback<Bitmap> callback = (responseBitmap, error) ->
                scaleToFit(aspectRatio, maxHeight, maxWidth, iconBitmap, latch, responseBitmap, error);

        bitmapDataLoader.load(bitmapDataLoader.url, callback);

        try {
            // Returns the slot's value once counted down; it stays null when the loader delivered
            // no bitmap.
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns null, which processIconFetch treats as a
            // failed fetch.
            Thread.currentThread().interrupt();
            return null;
        }
        return iconBitmap[0];
    }

    /**
     * Shrinks the bitmap to fit within the size limits, keeping its proportions,
     * then stretches it to match the requested aspect ratio.
     */
    private static void scaleToFit(double aspectRatio, double maxHeight, double maxWidth, Bitmap[] iconBitmap, CountDownLatch latch, Bitmap responseBitmap, MIError error) {
        // A null bitmap still counts down, so the waiting thread wakes and sees an empty slot; the
        // error is not inspected.
        if (responseBitmap == null) {
            latch.countDown();
            return;
        }
        int targetWidth = responseBitmap.getWidth();
        int targetHeight = responseBitmap.getHeight();

        // Requested width/height ratio divided by the image's ratio: above 1 the image must get
        // wider, below 1 taller.
        double aspectAdjust = aspectRatio / ((double) responseBitmap.getWidth() / responseBitmap.getHeight());
        // Size limits in pixels are the max values divided by 0.014.
        double heightLimit = maxHeight / 0.014;
        double widthLimit = maxWidth / 0.014;

        double originalHeight = targetHeight;
        double heightRatio = originalHeight / heightLimit;
        double originalWidth = targetWidth;
        double widthRatio = originalWidth / widthLimit;

        // Shrinks by the larger ratio so both sides fit; for a 400×300 image with a width limit of
        // 100 and height limit of 50, heightRatio 6 beats widthRatio 4, giving 66×50.
        if (heightRatio >= widthRatio && heightRatio > 1.0) {
            targetHeight = (int) heightLimit;
            targetWidth = (int) (originalWidth / heightRatio);
        } else if (widthRatio > 1.0) {
            targetHeight = (int) (originalHeight / widthRatio);
            targetWidth = (int) widthLimit;
        }

        // Only ever enlarges one side; continuing the example with aspectRatio 2, aspectAdjust is
        // 1.5 and 66×50 becomes 99×50.
        if (aspectAdjust > 1.0) {
            targetWidth = (int) (targetWidth * aspectAdjust);
        } else if (aspectAdjust < 1.0) {
            targetHeight = (int) (targetHeight / aspectAdjust);
        }

        iconBitmap[0] = Bitmap.createScaledBitmap(responseBitmap, targetWidth, targetHeight, true);
        // Counted down only after the slot is filled, so the waiting thread always reads the
        // finished bitmap.
        latch.countDown();
    }

    /**
     * Blocks the calling thread until the image provider's callback has run resizeLatchBitmap.
     */
    private Bitmap loadImageSync(String url, int width, int height) {
        CountDownLatch latch = new CountDownLatch(1);
        Bitmap[] resultBitmap = {null};
        QuadaRix.getImageProvider().loadImageAsync(url, (bitmap, error) ->
                resizeLatchBitmap(width, height, resultBitmap, latch, bitmap, error));
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // Interruption yields null, which processImageLoad treats as a failed load.
            return null;
        }
        return resultBitmap[0];
    }

    /**
     * A 200×100 request at scale 1.5 loads at 300×150; expects a non-null scale.
     */
    private Bitmap loadImageScaled(String url, int width, int height, Float scale) {
        if (scale == 1.0f) {
            return loadImageSync(url, width, height);
        }
        return loadImageSync(url, (int)(width * scale), (int)(height * scale));
    }

    /**
     * Cache {@code bitmap} in memory and on disk and return it together with its MD5 key.
     *
     * @param bitmap the bitmap to cache
     * @return pair of (bitmap, key)
     */
    Pair<Bitmap, String> cacheBitmap(Bitmap bitmap) {
        // Runs synchronously on the caller's thread and writes both disk and memory, unlike the
        // scheduled paths.
        String key = computeMd5Key(bitmap);

        // The loader reads the disk entry written just below.
        LruCacheKey<Bitmap> cacheKey = new LruCacheKey<>(key, () -> {
            return reloadCachedBitmap(key);
        });

        // With an empty key nothing is cached, but the pair is still returned with "" as its key.
        if (isValidKey(key)) {
            cacheKeys.put(key, cacheKey);
            // Write to the disk cache
            writeDiskEntry(cacheKey.getKey(), bitmap);
            // Also store in memory cache
            memoryCache.put(cacheKey, bitmap);
        }
        return new Pair<>(bitmap, key);
    }

    /**
     * The schedule methods return immediately; the work runs on a pool thread and ends in
     * deliverResult.
     */
    void scheduleIconByKey(final int drawableId, int placeholderId, final int width, final int height, Float scale, final ResultListener listener) {
        ThreadPools.execute(() -> processIcon(scale, drawableId, placeholderId, width, height, listener));
    }

    void scheduleIcon(int drawableId, int placeholderId, Float scale, final ResultListener listener) {
        ThreadPools.execute(() -> processSizedIcon(scale, drawableId, placeholderId, listener));
    }

    /**
     * A width or height of 0 means that side is kept: a 100×50 source asked for 100×0 is returned
     * as is, while 100×80 produces a new scaled bitmap.
     */
    private static void resizeLatchBitmap(int width, int height, Bitmap[] resultSlot, CountDownLatch latch, Bitmap source, MIError error) {
        if (source == null) {
            latch.countDown();
            return;
        }
        boolean sameSize = source.getWidth() == width || width == 0;
        sameSize = sameSize && (source.getHeight() == height || height == 0);
        resultSlot[0] = sameSize
                ? source
                : Bitmap.createScaledBitmap(source, width, height, true);
        // Counted down only after the slot is set, as in scaleToFit.
        latch.countDown();
    }

    void scheduleBitmapResize(Bitmap source, int canvasWidth, int canvasHeight, Float scale, final ResultListener listener) {
        ThreadPools.execute(() -> processBitmapResize(scale, source, canvasWidth, canvasHeight, listener));
    }

    /**
     * Deliver {@code bitmap} with its key to {@code listener}, or the default bitmap when it is {@code null}.
     */
    private void notifyResult(Bitmap bitmap, OnResultAndDataReadyListener<Pair<Bitmap, String>> listener, String key) {
        if (bitmap != null) {
            listener.onResult(new Pair<>(bitmap, key), null);
        } else {
            listener.onResult(new Pair<>(MPDebugLog.isDeveloperMode() ? debugBitmap : defaultBitmap, "default"), null);
        }
    }

    /**
     * Commits inside the try and aborts the edit on any IOException, so a half-written PNG is
     * never committed.
     */
    private void writeToDiskCache(Bitmap bitmap, com.jakewharton.disklrucache.DiskLruCache.Editor editor) throws IOException {
        try (OutputStream entryStream = new BufferedOutputStream(editor.newOutputStream(0), 1_000_000)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, entryStream);
            // The buffered stream is closed only after commit, so without this flush up to 1 MB of
            // PNG bytes could still be unwritten when the entry is committed.
            entryStream.flush();
            editor.commit();
        } catch (IOException e) {
            editor.abort();
        }
    }

    void scheduleBitmapScale(Bitmap source, Float scale, final ResultListener listener) {
        ThreadPools.execute(() -> processBitmapScale(scale, source, listener));
    }

    void scheduleDrawable(Drawable drawable, int gravity, int width, int height, Float scale, final ResultListener listener) {
        // Passes height before width because processDrawable declares origHeight before origWidth.
        ThreadPools.execute(() -> processDrawable(drawable, scale, height, width, gravity, listener));
    }

    void scheduleDrawableSized(Drawable drawable, int gravity, Float scale, final ResultListener listener) {
        ThreadPools.execute(() -> processDrawableSized(scale, drawable, gravity, listener));
    }

    /**
     * Makes the bitmap cached under {@code key} readable under {@code name} too. False while
     * nothing is cached under the key.
     */
    boolean addKey(String name, String key) {
        // The alias shares the same LruCacheKey, so both names resolve to one bitmap and one disk
        // entry.
        LruCacheKey<Bitmap> cacheKey = cacheKeys.get(key);
        if (cacheKey == null) {
            return false;
        }
        cacheKeys.put(name, cacheKey);
        // Copies the size as is; when the source key has no size the alias gets null.
        iconSizes.put(name, iconSizes.get(key));
        return true;
    }

    /**
     * Whether a cache entry exists for {@code key}.
     */
    public boolean hasCachedBitmap(String key) {
        // Reports key registration, not memory residency: an evicted bitmap still counts as cached
        // here.
        return cacheKeys.containsKey(key);
    }

    private void processDrawable(Drawable drawable, Float scale, int origHeight, int origWidth, int gravity, ResultListener listener) {
        // mutate keeps the rendering from sharing state with other drawables built from the same
        // resource.
        Drawable mutated = drawable.mutate();
        int targetWidth = origWidth;
        int targetHeight = origHeight;
        if (scale != null && scale != 1.0f) {
            targetWidth = (int) (origWidth * scale);
            targetHeight = (int) (origHeight * scale);
        }
        // Cached in memory only, so getScaledBitmap returns the fallback bitmap for this key.
        Bitmap bitmap = BitmapHelper.drawableToBitmap(mutated, gravity, targetWidth, targetHeight, false);
        String key = computeMd5Key(bitmap);
        // Effectively final copies so the loader lambda can capture the scaled size.
        int finalTargetWidth = targetWidth;
        int finalTargetHeight = targetHeight;
        LruCacheKey<Bitmap> cacheKey = new LruCacheKey<>(key, () -> createFromDrawable(mutated, gravity, finalTargetWidth, finalTargetHeight));
        if (isValidKey(key)) {
            cacheKeys.put(key, cacheKey);
            memoryCache.put(cacheKey, bitmap);
        }
        deliverResult(key, bitmap, listener);
    }

    private void processIcon(Float scale, int drawableId, int placeholderId, int width, int height, ResultListener listener) {
        int targetWidth = width;
        int targetHeight = height;
        if (scale != null && scale != 1.0f) {
            targetWidth = (int) (width * scale);
            targetHeight = (int) (height * scale);
        }
        // The loaded bitmap is kept in memory only, never written to disk.
        Bitmap bitmap = BitmapHelper.loadResourceBitmap(drawableId, placeholderId, targetWidth, targetHeight, true, false);
        String key = computeMd5Key(bitmap);
        int finalTargetWidth = targetWidth;
        int finalTargetHeight = targetHeight;
        LruCacheKey<Bitmap> cacheKey = new LruCacheKey<>(key, () -> createPlaceholder(drawableId, placeholderId, finalTargetWidth, finalTargetHeight));
        if (isValidKey(key)) {
            cacheKeys.put(key, cacheKey);
            memoryCache.put(cacheKey, bitmap);
        }
        deliverResult(key, bitmap, listener);
    }

    /**
     * Renders a square of iconSize per side, multiplied by scale when it is set and not 1.
     */
    private void processSizedIcon(Float scale, int group, int entry, ResultListener listener) {
        Bitmap bitmap;
        if (scale != null && scale != 1.0f) {
            bitmap = BitmapHelper.loadResourceBitmap(
                    group, entry,
                    (int) (iconSize * scale), (int) (iconSize * scale),
                    true, true);
        } else {
            bitmap = BitmapHelper.loadResourceBitmap(group, entry, iconSize, iconSize, true, true);
        }
        String key = computeMd5Key(bitmap);
        LruCacheKey<Bitmap> cacheKey = new LruCacheKey<>(key, () -> createScaledIcon(scale, group, entry));
        if (isValidKey(key)) {
            cacheKeys.put(key, cacheKey);
            memoryCache.put(cacheKey, bitmap);
        }
        deliverResult(key, bitmap, listener);
    }

    /**
     * Replaces the incoming bitmap with the scaled result, so the key and cache entry describe the
     * resized pixels.
     */
    private void processBitmapResize(Float scale, Bitmap bitmap, int width, int height, ResultListener listener) {
        if (scale != null && scale != 1.0f) {
            bitmap = BitmapHelper.scaleBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), (int) (width * scale), (int) (height * scale), false);
        } else {
            bitmap = BitmapHelper.scaleBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), width, height, false);
        }
        String key = computeMd5Key(bitmap);
        LruCacheKey<Bitmap> cacheKey = new LruCacheKey<>(key, () -> {
            return reloadResizedBitmap(key);
        });

        if (isValidKey(key)) {
            // The key is registered before the disk write, so hasCachedBitmap can report true
            // while the PNG is still being written.
            cacheKeys.put(key, cacheKey);
            // Write to the disk cache
            writeDiskEntry(cacheKey.getKey(), bitmap);
            // Also store in memory cache
            memoryCache.put(cacheKey, bitmap);
        }
        deliverResult(key, bitmap, listener);
    }

    private void processBitmapScale(Float scale, Bitmap bitmap, ResultListener listener) {
        // A null scale or a scale of 1 keeps the original bitmap object, which is then keyed and
        // cached as it is.
        if (scale != null && scale != 1.0f) {
            bitmap = BitmapHelper.scaleBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), false);
        }
        String key = computeMd5Key(bitmap);

        LruCacheKey<Bitmap> cacheKey = new LruCacheKey<>(key, () -> {
            return reloadScaledBitmap(key);
        });

        if (isValidKey(key)) {
            cacheKeys.put(key, cacheKey);
            // Write to the disk cache
            writeDiskEntry(cacheKey.getKey(), bitmap);
            // Also store in memory cache
            memoryCache.put(cacheKey, bitmap);
        }
        deliverResult(key, bitmap, listener);
    }

    /**
     * Unlike processDrawable, the drawable is rendered without mutate.
     */
    private void processDrawableSized(Float scale, Drawable drawable, int gravity, ResultListener listener) {
        Bitmap bitmap;
        if (scale != null && scale != 1.0f) {
            bitmap = BitmapHelper.drawableToBitmap(drawable, gravity,
                    (int) (iconSize * scale), (int) (iconSize * scale), true);
        } else {
            bitmap = BitmapHelper.drawableToBitmap(drawable, gravity, iconSize, iconSize, true);
        }
        String key = computeMd5Key(bitmap);
        LruCacheKey<Bitmap> cacheKey = new LruCacheKey<>(key, () -> createScaledDrawableIcon(scale, drawable, gravity));
        if (isValidKey(key)) {
            cacheKeys.put(key, cacheKey);
            memoryCache.put(cacheKey, bitmap);
        }
        deliverResult(key, bitmap, listener);
    }

    /**
     * Called on a pool thread by requestImage; imageUrl here is the URL with size parameters,
     * imageUrlHash is the pending/cache key.
     */
    private void processImageLoad(Float scale, String imageUrl, int computedWidth, int computedHeight, String imageUrlHash, ResultListener listener) {
        Bitmap bitmap = null;
        if (scale != null && scale != 1.0f) {
            bitmap = loadImageScaled(imageUrl, computedWidth, computedHeight, scale);
        } else {
            bitmap = loadImageSync(imageUrl, computedWidth, computedHeight);
        }
        // When the key is already registered the listener is called here and again at the end, so
        // it gets two results.
        if (cacheKeys.containsKey(imageUrlHash)) {
            deliverResult(imageUrlHash, bitmap, listener);
        }
        LruCacheKey<Bitmap> cacheKey = new LruCacheKey<>(imageUrlHash, () -> {
            return scaleOrLoadImage(scale, imageUrl, computedWidth, computedHeight);
        });
        // Only successful loads are cached, and in memory only.
        if (isValidKey(imageUrlHash) && bitmap != null) {
            cacheKeys.put(imageUrlHash, cacheKey);
            memoryCache.put(cacheKey, bitmap);
        }
        // Freeing the key on failure lets a later requestImage try the same URL again; on success
        // it stays pending.
        if (bitmap == null) {
            synchronized (pendingKeys) {
                pendingKeys.remove(imageUrlHash);
            }
        }
        deliverResult(imageUrlHash, bitmap, listener);
    }

    private void processIconFetch(String iconUrl, double aspectRatio, double maxWidth, double maxHeight, String xyHash, ResultListener listener) {
        Bitmap resultBitmap = fetchIconBitmap(iconUrl, aspectRatio, maxWidth, maxHeight);
        // A failed fetch reports an error and frees the key. The size is recorded even when the
        // key was cached before.
        if (resultBitmap != null) {
            // Records the final scaled size, which getIconSize and addKey read later.
            iconSizes.put(xyHash, new MPIconSize(resultBitmap.getWidth(), resultBitmap.getHeight()));
            if (!cacheKeys.containsKey(xyHash)) {
                LruCacheKey<Bitmap> cacheKey = new LruCacheKey<>(xyHash, () -> {
                    return reloadFetchedIcon(xyHash);
                });
                if (isValidKey(xyHash)) {
                    cacheKeys.put(xyHash, cacheKey);
                    // Fetched icons go to disk only, not to the memory cache, so getScaledBitmap
                    // finds them but getCachedBitmap returns the fallback.
                    writeDiskEntry(cacheKey.getKey(), resultBitmap);
                }
            }
            deliverResult(xyHash, resultBitmap, listener);
        } else {
            synchronized (pendingKeys) {
                pendingKeys.remove(xyHash);
            }
            deliverResult(xyHash, null, listener);
        }
    }

    void requestIcon(String iconUrl, double aspectRatio, final ResultListener listener, double maxWidth, double maxHeight) {
        // The key is the decimal String.hashCode of the concatenated URL and numbers (doubles
        // append as e.g. "2.0"), so it can start with '-'.
        String xyHash = Integer.toString((iconUrl + aspectRatio + maxWidth + maxHeight).hashCode());
        synchronized (pendingKeys) {
            // While pending or after a success the listener gets the key at once with no error,
            // even if the first fetch has not finished yet.
            if (pendingKeys.contains(xyHash)) {
                listener.onResult(xyHash, null);
                return;
            }
            pendingKeys.add(xyHash);
        }

        ThreadPools.execute(() -> {
            processIconFetch(iconUrl, aspectRatio, maxWidth, maxHeight, xyHash, listener);
        });
    }

    void requestImage(String imageUrl, int requestedWidth, int requestedHeight, int fitMode, Float scale, final ResultListener listener) {

        String urlHash;
        String imageUrlHash = null;

        // Only URLs matching IMAGE_ENDPOINT get size parameters; any other URL, including null, is
        // used unchanged.
        if (imageUrl != null && MPConstants.IMAGE_ENDPOINT.matcher(imageUrl).matches()) {
            // A negative size leaves the URL null, which is reported as an error below.
            if (requestedHeight >= 0 && requestedWidth >= 0) {
                StringBuilder urlBuilder = new StringBuilder();
                if (!(imageUrl.indexOf('?') >= 0)) {
                    // For example ".../img.png" with height 64, width 32 and fitMode 1 becomes
                    // ".../img.png?height=64&width=32&fitMode=contain".
                    urlBuilder.append(imageUrl);
                    urlBuilder.append("?height=");
                    urlBuilder.append(requestedHeight);
                    urlBuilder.append("&width=");
                    urlBuilder.append(requestedWidth);
                    // fitMode 1 adds contain, 2 adds cover, and any other value adds nothing.
                    if (fitMode == 1) {
                        urlBuilder.append("&fitMode=contain");
                    } else if (fitMode == 2) {
                        urlBuilder.append("&fitMode=cover");
                    }
                    imageUrlHash = urlBuilder.toString();
                } else if (imageUrl.indexOf('?') < 0) {
                    imageUrlHash = imageUrl;
                } else {
                    // The URL already has a query, so the sizes are appended with '&'.
                    urlBuilder.append(imageUrl);
                    urlBuilder.append("&height=");
                    urlBuilder.append(requestedHeight);
                    urlBuilder.append("&width=");
                    urlBuilder.append(requestedWidth);
                    if (fitMode == 1) {
                        urlBuilder.append("&fitMode=contain");
                    } else if (fitMode == 2) {
                        urlBuilder.append("&fitMode=cover");
                    }
                    imageUrlHash = urlBuilder.toString();
                }
            }
        } else {
            imageUrlHash = imageUrl;
        }

        // The pending/cache key is the hashCode of url, width, height and fit mode, plus the scale
        // when it is not 1. The same URL at another scale gets its own entry.
        if (scale != null && scale != 1.0f) {
            final StringBuilder builder = new StringBuilder();
            builder.append(imageUrl);
            builder.append(requestedWidth);
            builder.append(requestedHeight);
            builder.append(fitMode);
            builder.append(scale);
            urlHash = builder.toString();
            urlHash = Integer.toString(urlHash.hashCode());
        } else {
            final StringBuilder builder = new StringBuilder();
            builder.append(imageUrl);
            builder.append(requestedWidth);
            builder.append(requestedHeight);
            builder.append(fitMode);
            urlHash = builder.toString();
            urlHash = Integer.toString(urlHash.hashCode());
        }
        // Reached for a null URL or an endpoint URL with a negative size; checked before marking
        // the key pending so nothing is left blocked.
        if (imageUrlHash == null) {
            listener.onResult(null, new MIError(MIErrorEnum.NETWORK_ERROR, "Could not fetch image with url: " + imageUrl + ", and the given sizes: h:" + requestedHeight + " w:" + requestedWidth));
            return;
        }
        synchronized (pendingKeys) {
            // Same coalescing as requestIcon: the caller gets the key immediately while the load
            // is running or after it has succeeded.
            if (pendingKeys.contains(urlHash)) {
                listener.onResult(urlHash, null);
                return;
            }
            pendingKeys.add(urlHash);
        }

        // Effectively final copies for capture by the pool task.
        final int computedHeight = requestedHeight;
        final int computedWidth = requestedWidth;
        final String finalImageUrl = imageUrlHash;
        final String finalUrlHash = urlHash;

        ThreadPools.execute(() -> {
            processImageLoad(scale, finalImageUrl, computedWidth, computedHeight, finalUrlHash, listener);
        });
    }

    /** Write {@code bitmap} to the disk cache unless an entry for {@code cacheKey} already exists. */
    private void writeDiskEntry(final String cacheKey, final Bitmap bitmap) {
        synchronized (diskLock) {
            if (diskCache != null && !diskCache.isClosed()) {
                try {
                    // An existing entry is left untouched, so identical pixels are written once;
                    // its snapshot is closed to release the files.
                    com.jakewharton.disklrucache.DiskLruCache.Snapshot existing = diskCache.get(cacheKey);
                    if (existing != null) {
                        existing.close();
                    } else {
                        com.jakewharton.disklrucache.DiskLruCache.Editor editableFile = diskCache.edit(cacheKey);
                        writeToDiskCache(bitmap, editableFile);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deliver the resolved key (or error) to {@code listener}.
     * An empty key means the MD5 hash could not be computed.
     */
    private void deliverResult(String key, Bitmap bitmap, final ResultListener listener) {
        // A missing bitmap is checked before the key, so a null load always reports the
        // null-bitmap error.
        if (bitmap == null) {
            if (listener != null) {
                listener.onResult(null, new MIError(MIErrorEnum.UNKNOWN_ERROR, "Error! Bitmap was null!"));
            }
            return;
        }
        // Only the MD5 paths can produce an empty key here.
        if (key.isEmpty()) {
            if (listener != null) {
                listener.onResult(null, new MIError(MIErrorEnum.UNKNOWN_ERROR, "Error computing MD5 hash for bitmap!"));
            }
            return;
        }
        if (listener != null) {
            listener.onResult(key, null);
        }
    }

    /**
     * Look up the cached bitmap for {@code key} on a background thread and deliver it via {@code listener},
     * falling back to the default bitmap. When called from the main thread, the result is posted back
     * to the main looper.
     *
     * @param key      cache key obtained from a previous request
     * @param listener receives the resolved {@code Pair<Bitmap, String>}
     */
    void getBitmapAsync(final String key, OnResultAndDataReadyListener<Pair<Bitmap, String>> listener) {
        // Captured before submitting, because inside the pool task the current thread is always a
        // worker.
        final boolean isMainThread = ThreadPools.isMainThread();

        ThreadPools.execute(() -> {
            Bitmap bitmap = null;
            LruCacheKey<Bitmap> cacheKey = cacheKeys.get(key);
            if (cacheKey != null) {
                // Memory only; a key whose bitmap lives only on disk falls back to the default
                // bitmap.
                bitmap = memoryCache.get(cacheKey);
            }

            if (isMainThread) {
                Bitmap finalBitmap = bitmap;
                // Deliver on main thread
                ThreadPools.postMainLooper(() -> {
                    notifyResult(finalBitmap, listener, key);
                });
            } else if (bitmap != null) {
                listener.onResult(new Pair<>(bitmap, key), null);
            } else {
                Bitmap b = MPDebugLog.isDeveloperMode() ? debugBitmap : defaultBitmap;
                listener.onResult(new Pair<>(b, "default"), null);
            }
        });
    }

    /**
     * For example resMultiplier 5 with a 1200×800 bitmap gives true; resMultiplier 20 or both
     * sides at most 1000 give false.
     */
    static boolean shouldDownscale(float resMultiplier, int height, int width) {
        return resMultiplier < 20 && (width > 1000 || height > 1000);
    }

    private IconFactory() {
        // Use an eighth of the available heap (in kB) for the in-memory cache
        int availableHeap = (int) (Runtime.getRuntime().maxMemory() / 1_000);
        int cacheSize = availableHeap / 8;
        memoryCache = new ImageLruCache<>(cacheSize, IconFactory::sizeInKb);
        cacheKeys = Collections.synchronizedMap(new HashMap<>());

        defaultBitmap = BitmapHelper.loadResourceBitmap(
                IconFactory.defaultMarkerRes, 0, iconSize, iconSize, true, true);

        debugBitmap = BitmapHelper.loadResourceBitmap(
                errorIconRes, 0, iconSize, iconSize, true, true);

        // Opening the disk cache does file I/O, so it is posted to an IO thread; until it
        // finishes, disk reads miss and disk writes are skipped.
        ThreadPools.postIO(this::openDiskCache);
    }
}
