/*
 * Converts single points and lists of points between Google Maps LatLng and MPLatLng. The list
 * helpers call the single-point conversions through LatLngConverterKt for each element.
 */
package com.quadarix.googlemaps.converters;

import com.google.android.gms.maps.model.LatLng;
import com.quadarix.core.models.MPLatLng;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class LatLngConverter {

    public static final LatLngConverter INSTANCE = new LatLngConverter();

    private LatLngConverter(){}

    /**
     * A null list yields a new empty list rather than an error, but a null element inside the list
     * throws during conversion.
     */
    public static final List<LatLng> convertListToGM(List<? extends MPLatLng> list) {
        List<LatLng> latLngList = new ArrayList<LatLng>();
        if (list != null) {
            for (MPLatLng mpLatLng : list) {
                latLngList.add(LatLngConverterKt.toLatLng(mpLatLng));
            }
        }

        return latLngList;
    }

    public static final List<MPLatLng> convertListToMP(List<LatLng> list) {
        List<MPLatLng> latLngList = new ArrayList<MPLatLng>();
        if (list != null) {
            for (LatLng n : list) {
                latLngList.add(LatLngConverterKt.toMPLatLng(n));
            }
        }

        return latLngList;
    }

    public static final LatLng toLatLng(MPLatLng latLng) {
        Intrinsics.checkNotNullParameter(latLng, "latLng");
        // Only latitude and longitude are copied, both as doubles, so no precision is lost in
        // either direction.
        return new LatLng(latLng.getLat(), latLng.getLng());
    }

    public static final MPLatLng toMPLatLng(LatLng latLng) {
        Intrinsics.checkNotNullParameter(latLng, "latLng");
        return new MPLatLng(latLng.latitude, latLng.longitude);
    }

}
