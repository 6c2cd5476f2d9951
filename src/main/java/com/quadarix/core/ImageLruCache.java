package com.quadarix.core;

import android.util.LruCache;

import java.util.function.ToIntFunction;

/**
 * Memory cache with a size budget in kB. A miss reloads the value through its key.
 */
final class ImageLruCache<V> extends LruCache<LruCacheKey<V>, V> {
    private final ToIntFunction<V> sizer;

    ImageLruCache(int maxSizeKb, ToIntFunction<V> sizer) {
        super(Math.max(1, maxSizeKb));
        this.sizer = sizer;
    }

    @Override
    protected int sizeOf(LruCacheKey<V> key, V value) {
        return sizer.applyAsInt(value);
    }

    @Override
    protected V create(LruCacheKey<V> key) {
        return key.load();
    }
}
