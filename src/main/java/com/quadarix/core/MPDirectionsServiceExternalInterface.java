package com.quadarix.core;

import androidx.annotation.NonNull;

/**
 * A map provider's own directions service, used for routes outside the venue graphs.
 */
public interface MPDirectionsServiceExternalInterface {
    void query(@NonNull MPPoint origin, @NonNull MPPoint destination, @NonNull MPDirectionsConfig config, @NonNull OnRouteResultListener listener);
}
