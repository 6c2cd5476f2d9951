/*
 * Static entry points for point and point-list conversion, each handing its argument straight to
 * LatLngConverter.
 */
package com.quadarix.googlemaps.converters;

import com.google.android.gms.maps.model.LatLng;
import com.quadarix.core.models.MPLatLng;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class LatLngConverterKt {
    public static final LatLng toLatLng(MPLatLng lng) {
        // Single points are null-checked here as well as in the converter.
        Intrinsics.checkNotNullParameter(lng, "<this>");
        return LatLngConverter.toLatLng(lng);
    }

    public static final List<LatLng> toLatLngList(List<? extends MPLatLng> list) {
        // There is no null check here: a null list passes through and comes back as an empty list.
        return LatLngConverter.convertListToGM(list);
    }

    public static final MPLatLng toMPLatLng(LatLng lng) {
        Intrinsics.checkNotNullParameter(lng, "<this>");
        return LatLngConverter.toMPLatLng(lng);
    }

    public static final List<MPLatLng> toMPLatLngList(List<LatLng> list) {
        return LatLngConverter.convertListToMP(list);
    }
}
