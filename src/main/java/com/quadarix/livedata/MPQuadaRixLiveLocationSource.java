package com.quadarix.livedata;

import android.content.Context;

import com.quadarix.core.MPLocation;
import com.quadarix.core.MPQuadaRixLocationSource;
import com.quadarix.core.QuadaRix;

import java.lang.ref.WeakReference;
import java.util.Collections;

/**
 * The built-in location source, which also applies live updates to its locations: the update is
 * stored on the location (a position update moves it) and observers are told the location changed.
 */
public class MPQuadaRixLiveLocationSource extends MPQuadaRixLocationSource {

    public MPQuadaRixLiveLocationSource(WeakReference<Context> context) {
        super(context);
    }

    /**
     * Updates for unknown locations are ignored.
     */
    void applyLiveUpdate(LiveUpdate update) {
        MPLocation location = update != null && update.getId() != null ? QuadaRix.getLocationById(update.getId()) : null;
        if (location != null) {
            location.setLiveUpdate(update);
            updateLocations(Collections.singletonList(location));
        }
    }
}
