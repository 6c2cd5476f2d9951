/*
 * Converts rectangular bounds between Google Maps LatLngBounds and MPLatLngBounds by converting
 * the south-west and north-east corners one at a time through the LatLng converter.
 */
package com.quadarix.googlemaps.converters;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

import kotlin.jvm.internal.Intrinsics;

public final class LatLngBoundsConverter {

    public static final LatLngBoundsConverter INSTANCE = new LatLngBoundsConverter();

    private LatLngBoundsConverter(){}

    public static final LatLngBounds toLatLngBounds(MPLatLngBounds latLngBounds) {
        Intrinsics.checkNotNullParameter(latLngBounds,"latLngBounds");
        // Each corner is null-checked before conversion, south-west first, so a missing corner
        // throws with its own name in the message.
        MPLatLng southWest = latLngBounds.getSouthWest();
        Intrinsics.checkNotNullExpressionValue(southWest, "latLngBounds.southWest");
        LatLng southWestLatLng = LatLngConverterKt.toLatLng(southWest);

        MPLatLng northEast = latLngBounds.getNorthEast();
        Intrinsics.checkNotNullExpressionValue(northEast, "latLngBounds.northEast");
        LatLng northEastLatLng = LatLngConverterKt.toLatLng(northEast);

        // Google's LatLngBounds constructor rejects a south-west latitude greater than the
        // north-east one, so such input throws here.
        return new LatLngBounds(southWestLatLng, northEastLatLng);
    }
    public static final MPLatLngBounds toMPLatLngBounds(LatLngBounds latLngBounds) {
        Intrinsics.checkNotNullParameter(latLngBounds, "latLngBounds");
        // The reverse direction reads the public southwest and northeast fields and builds
        // MPLatLngBounds with the corners in the same order.
        LatLng southwest = latLngBounds.southwest;
        Intrinsics.checkNotNullExpressionValue(southwest, "latLngBounds.southwest");
        MPLatLng southWest = LatLngConverterKt.toMPLatLng(southwest);
        LatLng northeast = latLngBounds.northeast;
        Intrinsics.checkNotNullExpressionValue(northeast, "latLngBounds.northeast");
        MPLatLng northEast = LatLngConverterKt.toMPLatLng(northeast);
        return new MPLatLngBounds(southWest, northEast);
    }
}
