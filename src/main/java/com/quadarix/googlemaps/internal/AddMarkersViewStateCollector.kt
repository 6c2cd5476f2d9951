/*
 * Builds a ViewState, using the renderer's main and IO dispatchers, for each model that has a
 * marker, polygon or 2D model, and writes them into the caller's map.
 */
package com.quadarix.googlemaps.internal

import com.quadarix.core.MPViewModel

internal class AddMarkersViewStateCollector(
    private val models: List<MPViewModel>,
    private val renderer: MapRenderer,
    private val viewStates: MutableMap<String, ViewState>,
) {

    fun invokeSuspend() {
        for (model in models) {
            // Models the renderer already holds a view state for are skipped, so no state is built
            // twice.
            val needsViewState = !renderer.viewStates.containsKey(model.id)
                        && (model.propertyData.hasMarker()
                            || model.propertyData.hasPolygon()
                            || model.propertyData.has2DModel())
            if (needsViewState) {
                viewStates[model.id] = ViewState(model, renderer.mainDispatcher, renderer.ioDispatcher)
            }
        }
    }
}
