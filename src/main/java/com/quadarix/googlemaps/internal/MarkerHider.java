/*
 * Stateless Kotlin function, shared through INSTANCE, that hides the marker it receives and
 * returns Unit as Kotlin lambdas must.
 */
package com.quadarix.googlemaps.internal;

import kotlin.jvm.functions.Function1;

import com.google.android.gms.maps.model.Marker;

import kotlin.Unit;

final class MarkerHider implements Function1<Marker, Unit> {

    public static final MarkerHider INSTANCE = new MarkerHider();

    MarkerHider() {};

    @Override
    public Unit invoke(Marker mapMarker) {
        mapMarker.setVisible(false);
        return Unit.INSTANCE;
    }
}
