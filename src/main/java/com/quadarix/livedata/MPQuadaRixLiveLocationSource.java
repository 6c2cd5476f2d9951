package com.quadarix.livedata;

import android.content.Context;

import com.quadarix.core.MPLocation;
import com.quadarix.core.MPQuadaRixLocationSource;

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
     * Updates for locations this source does not hold are ignored.
     */
    void applyLiveUpdate(LiveUpdate update) {
        if (update == null || update.getId() == null) {
            return;
        }
        for (MPLocation location : getLocations()) {
            if (update.getId().equals(location.getLocationId())) {
                location.setLiveUpdate(update);
                updateLocations(Collections.singletonList(location));
                return;
            }
        }
    }
}
