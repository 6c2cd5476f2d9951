/*
 * Captures the nested map type HashMap<String, HashMap<String, String>> as a Gson TypeToken for
 * parsing.
 */
package com.quadarix.core;

import java.util.HashMap;

import com.google.gson.reflect.TypeToken;

class ConfigBuilder extends TypeToken<HashMap<String, HashMap<String, String>>> {

    ConfigBuilder(LocationsLoader loader) {
    }
}
