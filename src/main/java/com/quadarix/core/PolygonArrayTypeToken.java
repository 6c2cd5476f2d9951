package com.quadarix.core;

import nb.a_2;

/**
 * Captures GraphData[] as the type argument. Its getType() is used by PolygonTileLoader.parse.
 */
class PolygonArrayTypeToken extends a_2<GraphData[]> {

}
