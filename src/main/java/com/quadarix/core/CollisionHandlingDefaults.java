/*
 * Fixes the default collision handling at ALLOW_OVERLAP.
 */
package com.quadarix.core;

final class CollisionHandlingDefaults {
    static final MPCollisionHandling DEFAULT = MPCollisionHandling.ALLOW_OVERLAP;

    private CollisionHandlingDefaults() {
    }
}
