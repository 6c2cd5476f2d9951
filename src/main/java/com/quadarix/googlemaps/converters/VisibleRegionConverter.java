/*
 * Converts the visible area of the map between Google Maps VisibleRegion and MPVisibleRegion,
 * which both hold four corner points and enclosing bounds. Corners go through the LatLng converter
 * and the bounds go through the bounds converter, so a round trip rebuilds each point as a new
 * object with the same coordinates.
 */
package com.quadarix.googlemaps.converters;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;
import com.quadarix.core.models.MPVisibleRegion;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.gms.maps.model.VisibleRegion;

public final class VisibleRegionConverter {
    /**
     * Both conversions are static; this instance holds no state.
     */
    public static final VisibleRegionConverter INSTANCE = new VisibleRegionConverter();

    private VisibleRegionConverter(){}

    public static final MPVisibleRegion toMPVisibleRegion(VisibleRegion visibleRegion) {
        Intrinsics.checkNotNullParameter(visibleRegion, "visibleRegion");
        // Each of the four corners is read from the Google region's public fields, null-checked
        // and converted, so the first missing corner throws with its field name.
        LatLng farLeft = visibleRegion.farLeft;
        Intrinsics.checkNotNullExpressionValue(farLeft, "visibleRegion.farLeft");
        MPLatLng farLeftMp = LatLngConverterKt.toMPLatLng(farLeft);
        LatLng farRight = visibleRegion.farRight;
        Intrinsics.checkNotNullExpressionValue(farRight, "visibleRegion.farRight");
        MPLatLng farRightMp = LatLngConverterKt.toMPLatLng(farRight);
        LatLng nearLeft = visibleRegion.nearLeft;
        Intrinsics.checkNotNullExpressionValue(nearLeft, "visibleRegion.nearLeft");
        MPLatLng nearLeftMp = LatLngConverterKt.toMPLatLng(nearLeft);
        LatLng nearRight = visibleRegion.nearRight;
        Intrinsics.checkNotNullExpressionValue(nearRight, "visibleRegion.nearRight");
        MPLatLng nearRightMp = LatLngConverterKt.toMPLatLng(nearRight);
        LatLngBounds latLngBounds = visibleRegion.latLngBounds;
        Intrinsics.checkNotNullExpressionValue(latLngBounds, "visibleRegion.latLngBounds");
        // The bounds are converted separately rather than recomputed from the corners, so they
        // keep whatever the source region held.
        MPLatLngBounds bounds = LatLngBoundsConverterKt.toMPLatLngBounds(latLngBounds);

        // The arguments go in the order far-left, far-right, near-left, near-right, then bounds.
        return new MPVisibleRegion(farLeftMp, farRightMp, nearLeftMp, nearRightMp, bounds);
    }

    public static final VisibleRegion toVisibleRegion(MPVisibleRegion mpVisibleRegion) {
        Intrinsics.checkNotNullParameter(mpVisibleRegion, "mpVisibleRegion");

        // This direction reads the MPVisibleRegion fields directly and converts the near corners
        // before the far ones.
        MPLatLng nearLeft = mpVisibleRegion.nearLeft;
        Intrinsics.checkNotNullExpressionValue(nearLeft, "mpVisibleRegion.nearLeft");
        LatLng nearLeftGm = LatLngConverterKt.toLatLng(nearLeft);

        MPLatLng nearRight = mpVisibleRegion.nearRight;
        Intrinsics.checkNotNullExpressionValue(nearRight, "mpVisibleRegion.nearRight");
        LatLng nearRightGm = LatLngConverterKt.toLatLng(nearRight);

        MPLatLng farLeft = mpVisibleRegion.farLeft;
        Intrinsics.checkNotNullExpressionValue(farLeft, "mpVisibleRegion.farLeft");
        LatLng farLeftGm = LatLngConverterKt.toLatLng(farLeft);

        MPLatLng farRight = mpVisibleRegion.farRight;
        Intrinsics.checkNotNullExpressionValue(farRight, "mpVisibleRegion.farRight");
        LatLng farRightGm = LatLngConverterKt.toLatLng(farRight);

        MPLatLngBounds latLngBounds = mpVisibleRegion.latLngBounds;
        Intrinsics.checkNotNullExpressionValue(latLngBounds, "mpVisibleRegion.latLngBounds");
        LatLngBounds bounds = LatLngBoundsConverterKt.toLatLngBounds(latLngBounds);

        // Google's VisibleRegion constructor takes near-left, near-right, far-left, far-right,
        // then bounds, so the corners are passed in a different order from the one used above.
        return new VisibleRegion(nearLeftGm, nearRightGm, farLeftGm, farRightGm, bounds);
    }
}
