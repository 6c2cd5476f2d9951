package com.quadarix.googlemaps.internal;

import kotlin.jvm.functions.Function1;

import com.google.android.gms.maps.model.Marker;

import kotlin.Unit;

public final class UtilsKt {

    // A marker counts as live while its tag is set
    public static final Marker safeAccess(Marker marker) {
        return (marker != null ? marker.getTag() : null) == null ? null : marker;
    }

    /**
     * Runs the block only on a live marker. A null or untagged marker is skipped silently.
     */
    public static final void safeApply(Marker marker, Function1<? super Marker, Unit> block) {
        if (marker != null && marker.getTag() != null) block.invoke(marker);
    }

    // Log tags are limited to 23 characters
    public static final String getTAG(Object obj) {
        // For example, a 30-character name keeps its first 23 characters.
        String tag = obj.getClass().getSimpleName();
        return tag.length() <= 23 ? tag : tag.substring(0, 23);
    }
}
