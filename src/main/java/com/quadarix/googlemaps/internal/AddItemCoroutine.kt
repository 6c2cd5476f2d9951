package com.quadarix.googlemaps.internal

import o8.c_2
import q8.w_2

internal class AddItemCoroutine(
        private val viewState: ViewState,
        private val source: c_2,
        private val options: w_2,
) {
    fun run() {
        // Each run adds another polygon, so calling it twice adds two.
        val polygon = source.d(options)
        viewState.polygons.add(polygon)
    }
}
