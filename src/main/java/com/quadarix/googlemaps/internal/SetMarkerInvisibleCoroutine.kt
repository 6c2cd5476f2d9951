/*
 * Hides the view state's marker through safeApply whenever run is called.
 */
package com.quadarix.googlemaps.internal

internal class SetMarkerInvisibleCoroutine(
        private val viewState: ViewState,
) {

    fun run() {
        viewState.getMarker().safeApply { setVisible(false) }
    }
}
