package com.quadarix.core;

/**
 * Supplies the target type that LocalizedListLoader.parseString hands to MPJsonParser.
 */
class DataListTypeToken extends nb.a_2 {
    DataListTypeToken(LocalizedListLoader loader) {
    }
}
