package com.quadarix.core;

/**
 * The list type that LocalizedListLoader.parse hands to MPJsonParser.
 */
class LocalizedListTypeToken extends com.google.gson.reflect.TypeToken<java.util.List<MPDerivedGeometry>> {
    LocalizedListTypeToken(LocalizedListLoader loader) {
    }
}
