/*
 * Adapts a Google Maps Projection to the shared projection interface, converting points between
 * screen pixels and MPLatLng through the LatLng converters. It also carries two zoom values that
 * are fixed at construction.
 */
package com.quadarix.googlemaps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.quadarix.core.MPIProjection;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPVisibleRegion;
import com.quadarix.googlemaps.converters.LatLngConverterKt;
import com.quadarix.googlemaps.converters.VisibleRegionConverterKt;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.gms.maps.Projection;

import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Converts between screen locations and locations on the map, using the projection of the map.
 */

public final class MPProjection implements MPIProjection {

    private final Projection projection;
    private final float nativeZoom;
    private final float maxZoom;

    /**
     * A null projection throws at once; the two zoom values are stored as given, with no range
     * check.
     */
    public MPProjection(Projection projection, float nativeZoom, float maxZoom) {
        Intrinsics.checkNotNullParameter(projection, "projection");
        this.projection = projection;
        this.nativeZoom = nativeZoom;
        this.maxZoom = maxZoom;
    }

    public final Projection getProjection() {
        return projection;
    }

    @Override
    public MPLatLng fromScreenLocation(Point point) {
        Intrinsics.checkNotNullParameter(point, "point");
        // The Google point is checked non-null before conversion, so a missing result throws here
        // rather than inside the converter.
        LatLng latLng = projection.fromScreenLocation(point);
        Intrinsics.checkNotNullExpressionValue(latLng, "projection.fromScreenLocation(point)");
        return LatLngConverterKt.toMPLatLng(latLng);
    }

    @Override
    public float getMaxZoom() {
        return maxZoom;
    }

    @Override
    public float getNativeZoom() {
        return nativeZoom;
    }

    @Override
    public MPVisibleRegion getVisibleRegion() {
        // The region's four corners and its bounds are all translated by the visible region
        // converter.
        VisibleRegion visibleRegion = projection.getVisibleRegion();
        Intrinsics.checkNotNullExpressionValue(visibleRegion, "projection.visibleRegion");
        return VisibleRegionConverterKt.toMPVisibleRegion(visibleRegion);
    }

    @Override
    public float getZoom() {
        return this.nativeZoom;
    }

    @Override
    public Point toScreenLocation(MPLatLng latLng) {
        Intrinsics.checkNotNullParameter(latLng, "latLng");
        // The MPLatLng is turned into a Google LatLng first; the resulting Point is returned as it
        // is, not copied.
        Point point = projection.toScreenLocation(LatLngConverterKt.toLatLng(latLng));
        Intrinsics.checkNotNullExpressionValue(point, "projection.toScreenLocation(latLng.toLatLng())");
        return point;
    }
}
