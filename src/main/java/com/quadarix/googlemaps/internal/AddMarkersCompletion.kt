/*
 * Stores the collected view states in the renderer, then under its lock sets renderFinished and
 * wakes every thread waiting on hideSignal.
 */
package com.quadarix.googlemaps.internal

import kotlin.concurrent.withLock

internal class AddMarkersCompletion(
    val renderer: MapRenderer,
    val viewStates: Map<String, ViewState>,
) {
    operator fun invoke() {
        renderer.viewStates.putAll(viewStates)
        renderer.lock.withLock {
            renderer.renderFinished.set(true)
            renderer.hideSignal.signalAll()
        }
    }
}
