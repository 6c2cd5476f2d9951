package com.quadarix.core;

import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;

/**
 * Receives a loader's result: the data, or null with an error.
 */
interface ParseCallback<T> {
    void onResult(@Nullable T data, @Nullable MIError error);
}
