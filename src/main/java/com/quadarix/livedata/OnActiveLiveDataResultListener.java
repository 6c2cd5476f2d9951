package com.quadarix.livedata;

/**
 * Receives the active live data model, or null when it could not be read.
 */
public interface OnActiveLiveDataResultListener {
    void onDataReceived(ActiveLiveDataModel model);
}
