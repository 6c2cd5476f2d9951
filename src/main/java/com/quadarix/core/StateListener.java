package com.quadarix.core;

/**
 * Told when the SDK's start-up state changes.
 */
interface StateListener {
    void onStateChanged(int newState, int oldState);
}
