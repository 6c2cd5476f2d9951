/*
 * Destroys the wrapped view state when invoked; null does nothing.
 */
package com.quadarix.googlemaps.internal

internal class HideMarkersAction(private val state: ViewState?) {
    operator fun invoke() {
        state?.destroy()
    }
}
