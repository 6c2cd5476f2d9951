package com.quadarix.core;

import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;

import java.util.List;

/**
 * Receives one result list per filter of a multi-filter query, in filter order.
 */
interface LocationsCallback {
    void onLocationsReady(@Nullable List<List<MPLocation>> locations, @Nullable MIError error);
}
