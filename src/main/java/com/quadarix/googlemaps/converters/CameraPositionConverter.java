/*
 * Translates camera positions in both directions between the Google Maps CameraPosition and
 * MPCameraPosition, copying bearing, target, tilt and zoom. The target point goes through the
 * LatLng converter.
 */
package com.quadarix.googlemaps.converters;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.quadarix.core.models.MPCameraPosition;
import com.quadarix.core.models.MPLatLng;

import kotlin.jvm.internal.Intrinsics;

public final class CameraPositionConverter {

    /**
     * Both conversions are static, so this single instance carries no state.
     */
    public static final CameraPositionConverter INSTANCE = new CameraPositionConverter();

    private CameraPositionConverter(){}

    public static final CameraPosition toCameraPosition(MPCameraPosition mpCameraPosition) {
        Intrinsics.checkNotNullParameter(mpCameraPosition, "mpCameraPosition");

        // The builder is started with the bearing, then receives the converted target, tilt and
        // zoom before build.
        CameraPosition.Builder builder = CameraPosition.builder()
                .bearing(mpCameraPosition.getBearing());

        MPLatLng target = mpCameraPosition.getTarget();
        // A null target throws here, before any Google LatLng is built.
        Intrinsics.checkNotNullExpressionValue(target, "mpCameraPosition.target");
        CameraPosition cameraPosition = builder.target(LatLngConverterKt.toLatLng(target))
                .tilt(mpCameraPosition.getTilt())
                .zoom(mpCameraPosition.getZoom())
                .build();
        Intrinsics.checkNotNullExpressionValue(cameraPosition, "builder().bearing(mpCame\u2026eraPosition.zoom).build()");
        return cameraPosition;
    }

    public static final MPCameraPosition toMPCameraPosition(CameraPosition cameraPosition) {
        Intrinsics.checkNotNullParameter(cameraPosition, "cameraPosition");
        // This direction works the other way: the public fields of the Google position feed the
        // MPCameraPosition builder in the same order.
        MPCameraPosition.Builder builder = new MPCameraPosition.Builder()
                .setBearing(cameraPosition.bearing);
        LatLng target = cameraPosition.target;
        // The Google target is checked non-null before it is turned into an MPLatLng.
        Intrinsics.checkNotNullExpressionValue(target, "cameraPosition.target");
        MPCameraPosition mpCameraPosition = builder
                .setTarget(LatLngConverterKt.toMPLatLng(target))
                .setTilt(cameraPosition.tilt)
                .setZoom(cameraPosition.zoom)
                .build();
        Intrinsics.checkNotNullExpressionValue(mpCameraPosition, "Builder().setBearing(cam\u2026eraPosition.zoom).build()");
        return mpCameraPosition;
    }

}
