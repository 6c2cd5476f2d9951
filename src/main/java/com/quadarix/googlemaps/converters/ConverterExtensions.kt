/*
 * Exposes the MPLatLng and MPLatLngBounds conversions of LatLngConverterKt and
 * LatLngBoundsConverterKt as Kotlin extension functions that only delegate.
 */
package com.quadarix.googlemaps.converters

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.quadarix.core.models.MPLatLng
import com.quadarix.core.models.MPLatLngBounds

// The converters as extension functions, for the Kotlin callers.

fun MPLatLng.toLatLng(): LatLng = LatLngConverterKt.toLatLng(this)

fun LatLng.toMPLatLng(): MPLatLng = LatLngConverterKt.toMPLatLng(this)

/**
 * The receiver list may be null and is passed through unchanged.
 */
fun List<MPLatLng>?.toLatLngList(): List<LatLng> = LatLngConverterKt.toLatLngList(this)

fun MPLatLngBounds.toLatLngBounds(): LatLngBounds = LatLngBoundsConverterKt.toLatLngBounds(this)
