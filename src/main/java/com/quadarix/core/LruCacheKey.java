package com.quadarix.core;

import java.util.function.Supplier;

/**
 * A memory cache key that can reload its value when the cache has evicted it.
 */
final class LruCacheKey<V> {
    private final String key;
    private final Supplier<V> loader;

    LruCacheKey(String key, Supplier<V> loader) {
        this.key = key;
        this.loader = loader;
    }

    String getKey() {
        return key;
    }

    V load() {
        return loader.get();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LruCacheKey && key.equals(((LruCacheKey<?>) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
