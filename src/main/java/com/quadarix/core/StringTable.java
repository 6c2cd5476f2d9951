package com.quadarix.core;

import java.util.LinkedHashMap;

/**
 * A graph mapping: the keys in JSON order, each with its table of values, e.g.
 * {"highway": ["footway", "steps"], "distance": []}. A key's position is its column in the data.
 */
final class StringTable extends LinkedHashMap<String, String[]> {

    String[] getKeys() {
        return keySet().toArray(new String[0]);
    }

    /**
     * The value table of the key at the index; empty when there is no such key or table.
     */
    String[] getValues(int index) {
        final String[] keys = getKeys();
        final String[] values = index >= 0 && index < keys.length ? get(keys[index]) : null;
        return values != null ? values : new String[0];
    }
}
