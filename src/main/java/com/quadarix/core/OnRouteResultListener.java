package com.quadarix.core;

import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;

/**
 * Receives the result of a route query.
 */
public interface OnRouteResultListener {
    /**
     * @param route the route, or null on failure
     * @param error the error, or null on success
     */
    void onRouteResult(@Nullable MPRoute route, @Nullable MIError error);
}
