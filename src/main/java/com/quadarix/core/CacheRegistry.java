package com.quadarix.core;

/**
 * Drops the in-memory caches that are kept for the whole process, so their memory is freed.
 */
final class CacheRegistry {

    static void clear() {
        IconFactory.reset();
    }

    private CacheRegistry() {}
}
