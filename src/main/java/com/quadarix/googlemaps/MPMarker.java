/*
 * Wraps a Google Maps Marker so that the shared marker interface can read an identifier from the
 * marker's tag.
 */
package com.quadarix.googlemaps;

import com.quadarix.core.models.MPIMarker;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.gms.maps.model.Marker;

public final class MPMarker implements MPIMarker {

    private final Marker marker;

    public MPMarker(Marker marker) {
        Intrinsics.checkNotNullParameter(marker, "marker");
        this.marker = marker;
    }

    @Override
    public String getId() {
        // Only a String tag counts as the id; any other tag, or no tag, gives null.
        Object markerTag = marker.getTag();
        if (markerTag instanceof String) {
            return (String) markerTag;
        }

        return null;
    }
}
