/*
 * A callback with no arguments, told when something is ready.
 */
package com.quadarix.core;

public interface MPReadyListener {
    void onResult();
}
