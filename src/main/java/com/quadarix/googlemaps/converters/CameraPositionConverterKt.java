/*
 * Exposes the camera conversions as plain static helpers that null-check the argument and hand it
 * to CameraPositionConverter.
 */
package com.quadarix.googlemaps.converters;

import com.google.android.gms.maps.model.CameraPosition;
import com.quadarix.core.models.MPCameraPosition;

import kotlin.jvm.internal.Intrinsics;

public final class CameraPositionConverterKt {
    public static final CameraPosition toCameraPosition(MPCameraPosition position) {
        // A null position throws here, before it reaches the converter, which checks it again.
        Intrinsics.checkNotNullParameter(position, "<this>");
        return CameraPositionConverter.toCameraPosition(position);
    }

    public static final MPCameraPosition toMPCameraPosition(CameraPosition position) {
        Intrinsics.checkNotNullParameter(position, "<this>");
        return CameraPositionConverter.toMPCameraPosition(position);
    }
}
