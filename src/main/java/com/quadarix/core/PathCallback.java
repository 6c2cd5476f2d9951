/*
 * Package-private callback that receives a path as RouteEdge and MPNodeData lists.
 */
package com.quadarix.core;

import java.util.List;

interface PathCallback {
    void onResult(List<RouteEdge> edges, List<MPNodeData> nodes);
}
