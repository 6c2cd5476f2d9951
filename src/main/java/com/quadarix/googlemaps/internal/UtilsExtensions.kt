package com.quadarix.googlemaps.internal

import com.google.android.gms.maps.model.Marker

// UtilsKt's helpers as extension and top-level functions, for the Kotlin callers.

internal fun Marker?.safeAccess(): Marker? = UtilsKt.safeAccess(this)

internal fun Marker?.safeApply(block: Marker.() -> Unit) = UtilsKt.safeApply(this, block)

internal fun getTAG(obj: Any): String = UtilsKt.getTAG(obj)

internal val Any.TAG: String
    @JvmName("tagOf") get() = UtilsKt.getTAG(this)
