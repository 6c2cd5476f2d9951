package com.quadarix.core;

import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;

/**
 * Told when an operation has finished; a null error means it succeeded.
 */
public interface OnResultReadyListener {
    void onResultReady(@Nullable MIError error);
}
