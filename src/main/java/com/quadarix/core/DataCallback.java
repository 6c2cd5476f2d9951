package com.quadarix.core;

import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;

import java.util.List;

/**
 * Receives the venue and building locations built for a location load: those to add, those to
 * overwrite, and the ids to remove.
 */
interface DataCallback {
    void onDataReady(@Nullable List<MPLocation> addedLocations, @Nullable List<MPLocation> updatedLocations,
                     @Nullable List<String> removedIds, @Nullable MIError error);
}
