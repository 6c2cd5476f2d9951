/*
 * Captures the RouteLayer array type as a Gson TypeToken for JSON parsing.
 */
package com.quadarix.core;

class RoomListTypeToken extends com.google.gson.reflect.TypeToken<RouteLayer[]> {
    RoomListTypeToken(RouteLayerLoader loader) {
    }
}
