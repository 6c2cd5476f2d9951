/*
 * Gson type token for GraphData arrays, used by parse on input streams.
 */
package com.quadarix.core;

import com.google.gson.reflect.TypeToken;

class PolygonArrayTypeToken extends TypeToken<GraphData[]> {

}
