/*
 * Static helpers that null-check a visible region and delegate to VisibleRegionConverter;
 * MPProjection uses the Google-to-MP direction when it reports the visible region.
 */
package com.quadarix.googlemaps.converters;

import com.quadarix.core.models.MPVisibleRegion;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.gms.maps.model.VisibleRegion;

public final class VisibleRegionConverterKt {
    public static final MPVisibleRegion toMPVisibleRegion(VisibleRegion visibleRegion) {
        Intrinsics.checkNotNullParameter(visibleRegion, "<this>");
        return VisibleRegionConverter.toMPVisibleRegion(visibleRegion);
    }

    public static final VisibleRegion toVisibleRegion(MPVisibleRegion mpVisibleRegion) {
        // A null region throws here before the converter checks it again.
        Intrinsics.checkNotNullParameter(mpVisibleRegion, "<this>");
        return VisibleRegionConverter.toVisibleRegion(mpVisibleRegion);
    }
}
