/*
 * Gson type token for GraphData arrays, used by parseString on JSON text.
 */
package com.quadarix.core;

import com.google.gson.reflect.TypeToken;

class PolygonArrayStringTypeToken extends TypeToken<GraphData[]> {
}
