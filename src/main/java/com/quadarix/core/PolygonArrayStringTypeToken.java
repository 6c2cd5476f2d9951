package com.quadarix.core;

import nb.a_2;

/**
 * Same GraphData[] argument as PolygonArrayTypeToken; used by parseString.
 */
class PolygonArrayStringTypeToken extends a_2<GraphData[]> {
}
