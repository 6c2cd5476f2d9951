package com.quadarix.core;

/**
 * One slot of RouteFinder's search: the node, its best cost so far and how it was reached.
 */
final class SearchNode {
    int index;
    MPNodeData node;
    double cost = Double.MAX_VALUE;
    boolean visited;
    MPNodeData previousNode;
    RouteEdge edge;
}
