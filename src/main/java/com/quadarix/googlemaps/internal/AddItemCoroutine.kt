/*
 * Adds a polygon built from the given options to the map and records the returned polygon in the
 * view state's polygon list.
 */
package com.quadarix.googlemaps.internal

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.PolygonOptions

internal class AddItemCoroutine(
        private val viewState: ViewState,
        private val source: GoogleMap,
        private val options: PolygonOptions,
) {
    fun run() {
        val polygon = source.addPolygon(options)
        viewState.polygons.add(polygon)
    }
}
