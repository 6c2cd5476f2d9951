package com.quadarix.core;

import java.util.HashMap;

import nb.a_2;

/**
 * The type parameter is fixed to string-keyed maps of string-to-string maps.
 */
class ConfigBuilder extends a_2<HashMap<String, HashMap<String, String>>> {

    ConfigBuilder(LocationsLoader loader) {
    }
}
