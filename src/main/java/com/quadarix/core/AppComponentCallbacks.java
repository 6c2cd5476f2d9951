package com.quadarix.core;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

/**
 * Registered on the application while the SDK runs: when memory runs low, the process-wide
 * caches are dropped.
 */
class AppComponentCallbacks implements ComponentCallbacks2 {

    @Override
    public void onTrimMemory(int level) {
        if (level >= TRIM_MEMORY_RUNNING_LOW) {
            onLowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
        MPDebugLog.LogW("AppComponentCallbacks", "onLowMemory - clearing caches");
        CacheRegistry.clear();
    }
}
