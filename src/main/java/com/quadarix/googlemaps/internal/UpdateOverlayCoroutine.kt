/*
 * Adds a ground overlay from the settings to the map, stores it in the view state, then tags it
 * with the state's id.
 */
package com.quadarix.googlemaps.internal

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.GroundOverlayOptions

internal class UpdateOverlayCoroutine(
        private val viewState: ViewState,
        private val source: GoogleMap,
        private val settings: GroundOverlayOptions,
) {
    fun run() {
        viewState.groundOverlay = source.addGroundOverlay(settings)

        viewState.groundOverlay?.setTag(viewState.id)
    }
}
