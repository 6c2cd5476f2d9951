package com.quadarix.core;

import com.quadarix.core.errors.MIError;

public interface OnMapControlReadyListener {
    /**
     * @param mapControl the ready control, or null when it could not be created
     * @param error      null on success
     */
    void onMapControlReady(MapControl mapControl, MIError error);
}
