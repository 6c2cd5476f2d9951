/*
 * Captures the MPAppConfig type as a Gson TypeToken for parsing JSON into it.
 */
package com.quadarix.core;

class ItemTypeToken extends com.google.gson.reflect.TypeToken<MPAppConfig> {
    ItemTypeToken(AppConfigLoader loader) {
    }
}
