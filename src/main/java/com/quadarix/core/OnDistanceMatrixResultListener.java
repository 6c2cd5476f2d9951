package com.quadarix.core;

import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;

/**
 * Receives the result of a distance matrix query.
 */
public interface OnDistanceMatrixResultListener {
    /**
     * @param result the matrix, or null on failure
     * @param error  the error, or null on success
     */
    void onDistanceMatrixResult(@Nullable MPDistanceMatrixResponse result, @Nullable MIError error);
}
