package com.quadarix.googlemaps.internal

import com.google.android.gms.maps.GoogleMap
import com.quadarix.core.MPViewModel

/**
 * The view state of a cluster marker. The renderer destroys it when the cluster is hidden, since a
 * later batch builds its clusters anew.
 */
internal class ClusterViewState(
    viewModel: MPViewModel,
    renderer: MapRenderer
) : ViewState(viewModel, renderer.mainDispatcher, renderer.ioDispatcher) {

    /**
     * A cluster lives for one batch only, so its marker shows as soon as it is on the map.
     */
    override fun addMarker(map: GoogleMap) {
        super.addMarker(map)
        changeMarkerVisibility(true)
    }
}
