package com.quadarix.core;

import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;

/**
 * Receives the data of a request, or an error.
 */
public interface OnResultAndDataReadyListener<T> {
    void onResult(@Nullable T data, @Nullable MIError error);
}
