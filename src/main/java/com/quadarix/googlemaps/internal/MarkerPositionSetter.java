/*
 * Kotlin function that moves a marker to a stored MPPoint, converting its MPLatLng to a Google
 * LatLng.
 */
package com.quadarix.googlemaps.internal;

import com.quadarix.core.MPPoint;
import com.quadarix.googlemaps.converters.LatLngConverterKt;

import kotlin.jvm.functions.Function1;

import com.google.android.gms.maps.model.Marker;

import kotlin.Unit;

final class MarkerPositionSetter implements Function1<Marker, Unit> {

    final MPPoint point;

    MarkerPositionSetter(MPPoint point) {
        this.point = point;
    }

    @Override
    public Unit invoke(Marker mapMarker) {
        mapMarker.setPosition(LatLngConverterKt.toLatLng(point.getLatLng()));
        // The floor index becomes the z-index, so markers on higher floors draw above those on
        // lower ones.
        mapMarker.setZIndex(point.getFloorIndex());
        return Unit.INSTANCE;
    }
}
