package com.quadarix.core;

import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;

/**
 * Told when the SDK has loaded; a null error means it is ready.
 */
public interface OnQuadaRixReadyListener {
    void onQuadaRixReady(@Nullable MIError error);
}
