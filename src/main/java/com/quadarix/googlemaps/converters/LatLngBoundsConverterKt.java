/*
 * Offers static bounds conversions that null-check their argument and then delegate to
 * LatLngBoundsConverter, which does the corner-by-corner work.
 */
package com.quadarix.googlemaps.converters;

import com.google.android.gms.maps.model.LatLngBounds;
import com.quadarix.core.models.MPLatLngBounds;

import kotlin.jvm.internal.Intrinsics;

public final class LatLngBoundsConverterKt {
    public static final LatLngBounds toLatLngBounds(MPLatLngBounds bounds) {
        // A null bounds throws here, ahead of the converter's own check.
        Intrinsics.checkNotNullParameter(bounds, "<this>");
        return LatLngBoundsConverter.toLatLngBounds(bounds);
    }

    public static final MPLatLngBounds toMPLatLngBounds(LatLngBounds bounds) {
        Intrinsics.checkNotNullParameter(bounds, "<this>");
        return LatLngBoundsConverter.toMPLatLngBounds(bounds);
    }
}
