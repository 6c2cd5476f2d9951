/*
 * Captures the List of MPDerivedGeometry type so Gson can parse JSON into it.
 */
package com.quadarix.core;

class DataListTypeToken extends com.google.gson.reflect.TypeToken<java.util.List<MPDerivedGeometry>> {
    DataListTypeToken(LocalizedListLoader loader) {
    }
}
