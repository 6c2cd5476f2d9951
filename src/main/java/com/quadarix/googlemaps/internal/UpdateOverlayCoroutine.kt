package com.quadarix.googlemaps.internal

import o8.c_2
import q8.m_2

internal class UpdateOverlayCoroutine(
        private val viewState: ViewState,
        private val source: c_2,
        private val settings: m_2,
) {
    fun run() {
        viewState.groundOverlay = source.b(settings)

        // Skipped when the new overlay is null; any earlier reference is replaced.
        viewState.groundOverlay?.h(viewState.id)
    }
}
