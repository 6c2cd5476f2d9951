package com.quadarix.googlemaps.internal

import com.quadarix.core.MPViewModel

/**
 * The view state of one location. The renderer keeps it across batches and only hides it.
 */
internal class LocationViewState(
    viewModel: MPViewModel,
    renderer: MapRenderer
) : ViewState(viewModel, renderer.mainDispatcher, renderer.ioDispatcher)
