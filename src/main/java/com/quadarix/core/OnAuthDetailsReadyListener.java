package com.quadarix.core;

import androidx.annotation.Nullable;

/**
 * Receives a solution's authentication details, or null when they could not be fetched.
 */
public interface OnAuthDetailsReadyListener {
    void onAuthDetailsReady(@Nullable MPAuthDetails authDetails);
}
