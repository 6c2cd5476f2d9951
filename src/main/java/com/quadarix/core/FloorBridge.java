/*
 * Captures MPAppConfig as a Gson TypeToken so Gson sees the type at runtime.
 */
package com.quadarix.core;

class FloorBridge extends com.google.gson.reflect.TypeToken<MPAppConfig> {
    FloorBridge(AppConfigLoader owner) {}
}
