package com.quadarix.livedata;

import com.quadarix.core.errors.MIError;

import java.util.List;

/**
 * Receives the live updates read from the live data service, or an error.
 */
interface LiveUpdatesListener {
    void onResult(List<LiveUpdate> liveUpdates, MIError error);
}
