package com.quadarix.core;

/**
 * The constructor keeps no reference to the loader it receives.
 */
class RoomListTypeToken extends nb.a_2 {
    RoomListTypeToken(RouteLayerLoader loader) {
    }
}
