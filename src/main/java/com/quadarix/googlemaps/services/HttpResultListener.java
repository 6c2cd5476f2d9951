package com.quadarix.googlemaps.services;

import androidx.annotation.Nullable;

/**
 * Receives the body and status code of a request to a Google web service.
 */
public interface HttpResultListener {
    void onResult(@Nullable String response, int responseCode);
}
