package com.quadarix.core;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Results arrive through the listener, not a return value. Per the parameter docs, the address
 * lists label the response while distances come from the MPPoint lists.
 */
public interface MPDistanceMatrixServiceInterface {

    /** Calculates the distances between a set of origins and a set of destinations.
     *
     * @param origins first set of points from which to calculate distance.
     * @param destinations second set of points from which to calculate distance.
     * @param originAddresses addresses that will be displayed in the origins section of response
     * @param destinationAddresses addresses that will be displayed in the destinations section of response
     * @param ignoreCache whether cached results are ignored
     * @param listener supply callback that should be implemented to get notified once Distance Matrix service has finished.
     */
    void getMatrix(@NonNull List<MPPoint> origins, @NonNull List<MPPoint> destinations, @NonNull List<String> originAddresses, @NonNull List<String> destinationAddresses, boolean ignoreCache, @NonNull OnDistanceMatrixResultListener listener);
}
