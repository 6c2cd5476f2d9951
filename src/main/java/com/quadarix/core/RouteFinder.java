/*
 * Finds least-cost paths through per-place routing graphs with Dijkstra's algorithm. init must run
 * first: it turns each GraphData into node and edge arrays keyed by place id, links consecutive
 * nodes of every edge both ways and collects flagged nodes as connectors. The constructor runs the
 * full search from one start node and keeps a SearchNode per node id with its cost, predecessor
 * and arriving edge, which buildPath and toEdges read afterwards. Ids at or above a graph's base
 * node or edge count are looked up in the per-place override maps instead of the base arrays.
 */
package com.quadarix.core;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/*
 * Using Dijkstra algorithm to find a shortest route.
 * It uses both graphs and a live (delta) edges and nodes lists.
 */
final class RouteFinder {

    /**
     * Per place id, node objects indexed by node id, filled by init.
     */
    private static HashMap<String, MPNodeData[]> nodesByPlace;
    /**
     * Per place id, nodes for which hasFlags is true, each listed once; null until init runs.
     */
    @Nullable
    private static HashMap<String, List<MPNodeData>> connectorsByPlace;
    private static HashMap<String, RouteEdge[]> edgesByPlace;


    /**
     * Source of GraphData for weights, types and tags during a search; set by init.
     */
    private static GraphCollection graphProvider; // injected graph provider

    // special lists
    private static final HashMap<String, SparseArray<RouteEdge>> edgeOverrides = new HashMap<>();     // special delta-edges list
    /**
     * Override nodes answer ids at or above the base node count; the constructor sizes its search
     * array as base count plus this map's size and indexes it by id, so these ids are expected to
     * follow the base ids without gaps.
     */
    private static final HashMap<String, SparseArray<MPNodeData>> nodeOverrides = new HashMap<>();   // special delta-nodes list
    private static boolean loaded = false;                                          // loaded flag
    /**
     * One SearchNode per node id, created by the constructor; stays null when no search started.
     */
    private SearchNode[] searchNodes = null;
    /**
     * Node id the search started from; buildPath walks back until it reaches this id.
     */
    private int destinationId = -1;

    /**
     * Base edges take their length from the graph data; higher ids take distanceKm of the override
     * edge.
     */
    private double getWeight(final int edgeId, @NonNull final GraphData data, final int edgesCount, @NonNull final SparseArray<RouteEdge> edgeOverride) {

        return (edgeId < edgesCount) ? data.getEdgeDistance(edgeId) : edgeOverride.get(edgeId).distanceKm;
    }

    private static int compareByCost(@NonNull final SearchNode a, @NonNull final SearchNode b) {

        return Double.compare(a.cost, b.cost);
    }

    private String getEdgeType(final int edgeId, @NonNull final GraphData data, final int edgesCount, @NonNull final SparseArray<RouteEdge> edgeOverride) {

        return (edgeId < edgesCount) ? data.getEdgeHighway(edgeId) : edgeOverride.get(edgeId).highwayType;
    }

    private MPNodeData getNode(@NonNull final MPNodeData[] nodes, @NonNull final SparseArray<MPNodeData> nodeOverride, final int nodeCount, final int nodeId) {

        // Same split as getWeight, applied to nodes.
        return (nodeId < nodeCount) ? nodes[nodeId] : nodeOverride.get(nodeId);
    }

    /**
     * For base ids this returns the result of data.isNodeAllowed, and the search treats true as
     * avoid; override ids are never avoided.
     */
    private boolean isAvoidedNode(final int nodeId, @NonNull final List<String> avoidTags, @NonNull final GraphData data, final int nodeCount) {

        // ..... TODO: nodeId CAN BE live one!?!? - investigate
        return (nodeId >= nodeCount) ? false : data.isNodeAllowed(nodeId, avoidTags);
    }

    private RouteEdge getEdge(@NonNull final RouteEdge[] edges, @NonNull final SparseArray<RouteEdge> edgeOverride, final int edgeCount, final int edgeId) {

        return edgeId >= edgeCount ? edgeOverride.get(edgeId) : edges[edgeId];
    }

    /**
     * Returns the node's barrier value, or an empty string for override ids; the search compares
     * it with "gate" and "gateElevator".
     */
    private String getEdgeName(final int nodeId, @NonNull final GraphData data, final int nodeCount) {

        return (nodeId < nodeCount) ? data.getNodeBarrier(nodeId) : "";
    }
    static HashMap<String, MPNodeData[]> getNodeCache() {
        return nodesByPlace;
    }


    /**
     * Follows predecessor links from the given target back to the search start and returns the
     * nodes start first, target last. Returns null when no search ran or when the chain reaches
     * null before the start id.
     */
    List<MPNodeData> buildPath(final int destinationId) {

        List<MPNodeData> path = new ArrayList<>();
        if (searchNodes == null) {
            return null;
        }

        MPNodeData n = searchNodes[destinationId].node;
        path.add(0, n);
        while (n != null) {

            if (n.nodeId == this.destinationId || n.nodeId < 0) {
                break;
            }

            SearchNode sn = searchNodes[n.nodeId];
            // avoid adding duplicates
            int s = path.size();
            // Every add goes to the front, so s-1 is always the target added first; this check
            // only keeps the target from appearing twice.
            if (s == 0 || path.get(s - 1).nodeId != n.nodeId) {
                if (n.nodeId >= 0) {
                    path.add(0, n);
                }
            }
            // Moves to the predecessor recorded when this node got its lowest cost.
            n = sn.previousNode;
        }

        // Non-null here means the walk stopped at the start id or a negative id, so the start node
        // goes at the front.
        if (n != null) {
            // add start node data
            SearchNode sn = searchNodes[this.destinationId];
            path.add(0, sn.node);
        }
        else {
            path = null;
        }

        return path;
    }

    /**
     * Requires init; returns null for an unknown place.
     */
    @Nullable
    static List<MPNodeData> getConnectors(final String placeId) {
        return connectorsByPlace.get(placeId);
    }

    /**
     * For each node after the first, takes the edge by which the search reached it, so nodes A, B,
     * C give [edge into B, edge into C]. Expects nodes from buildPath of this same finder.
     */
    @NonNull List<RouteEdge> toEdges(@NonNull final List<MPNodeData> nodes) {

        List<RouteEdge> edges;
        if (nodes.size() != 0) {

            edges = new ArrayList<>(nodes.size() - 1);

            SearchNode[] nodeCache = this.searchNodes;

            int index = nodes.size() - 1;

            while (index != 0) {
                SearchNode sn = nodeCache[nodes.get(index).nodeId];
                edges.add(0, sn.edge);
                --index;
            }
        } else {
            edges = new ArrayList<>(0);
        }

        return edges;
    }
    /**
     * Rebuilds all per-place tables, replacing earlier ones; a null graph array leaves them empty
     * but still marks the finder loaded.
     */
    public static void init(@NonNull final GraphCollection graphProvider) {

        RouteFinder.graphProvider = graphProvider;
        final GraphData[] graphs = graphProvider.getGraphs();
        final int graphsCount = ((graphs != null) ? graphs.length : 0);

        nodesByPlace = new HashMap<>(graphsCount);                   // loaded graphs ~ places
        edgesByPlace = new HashMap<>(graphsCount);                   // loaded graphs ~ places
        connectorsByPlace = new HashMap<>();        // loaded graphs ~ places

        if (graphs != null) {
            for (final GraphData graph : Collections.synchronizedList(Arrays.asList(graphs))) {
                final int nodesCount = graph.getNodeData().length;
                final MPNodeData[] nodes = new MPNodeData[nodesCount];
                final RouteEdge[] edges = new RouteEdge[graph.getEdgeData().length];
                final ArrayList<MPNodeData> connectors = new ArrayList<>();

                // Each edge is indexed by its position in the graph's edge data, which is also its
                // rank and the edge id used during the search.
                for (int index = 0, count = graph.getEdgeData().length; index < count; ++index) {

                    final int[] nodeIds = graph.getEdgeNodes(index);
                    final RouteEdge edge = new RouteEdge();
                    edges[index] = edge;
                    edge.nodes = new MPNodeData[nodeIds.length];
                    edge.rank = index;
                    edge.context = graph.getEdgeContext(index);
                    List<String> labels = null;

                    final AccessEntry[] edgeAccess = graph.edgeAccess;
                    if (null != edgeAccess) {
                        // build the restriction map lazily
                        if (null == graph.edgeRestrictions) {
                            // The map is cached on the graph, so every later edge of that graph
                            // reuses it.
                            graph.edgeRestrictions = graph.buildRestrictionMap(edgeAccess);
                        }

                        final Map<Integer, List<String>> restrictions = graph.edgeRestrictions;
                        if(restrictions !=null) {
                            labels = restrictions.get(index);
                        }
                    }

                    edge.labels = labels;
                    edge.distanceKm = graph.getEdgeDistance(index);
                    edge.highwayType = graph.getEdgeHighway(index);
                    edge.waitTime = graph.getEdgeWaittime(index);

                    // An edge with node ids [4, 7, 9] links 4 to 7 and 7 to 9, each pair in both
                    // directions.
                    final int max = nodeIds.length - 1;
                    for (int nodeIndex = 0; nodeIndex < max; ++nodeIndex) {
                        final int fromId = nodeIds[nodeIndex];
                        final int toId = nodeIds[nodeIndex + 1];
                        // From ids beyond the node array are skipped, so that segment is left out
                        // of the adjacency.
                        if (fromId > nodesCount - 1) {
                            continue;
                        }


                        // A node shared by several edges keeps one object, and its fields are set
                        // again each time it appears.
                        MPNodeData nodeData = nodes[fromId];
                        if (nodeData == null) {
                            nodeData = new MPNodeData();
                            nodes[fromId] = nodeData;
                        }
                        nodeData.nodeId = fromId;
                        graph.getNodeBoundary( fromId );
                        nodeData.flags = graph.getNodeBoundaryCode( fromId );
                        nodeData.restrictions = graph.getNodeAccessList( fromId );

                        nodeData.waitTime = graph.getNodeWaittime(fromId);
                        nodeData.coordinate = graph.getNodeCoordinate(fromId);
                        nodeData.allowPathOptimization = graph.isImmutable(fromId);

                        // toNodesIds and viaEdgesIds grow together, so position i in both lists
                        // describes the same neighbour and the edge leading to it.
                        nodeData.toNodesIds.add(toId);
                        nodeData.viaEdgesIds.add(index);

                        if (nodeData.hasFlags()) {
                            nodeData.attributes = graph.getNodeLabels(fromId);
                            // contains keeps each connector listed once per place.
                            if (!connectors.contains(nodeData)) {
                                connectors.add(nodeData);
                            }
                        }
                        edges[index].nodes[nodeIndex] = nodeData;

                        // new position
                        MPNodeData nodeData1 = nodes[toId];
                        if (nodeData1 == null) {
                            nodeData1 = new MPNodeData();
                            nodes[toId] = nodeData1;
                        }
                        nodeData1.nodeId = toId;

                        graph.getNodeBoundary( toId );
                        nodeData1.flags = graph.getNodeBoundaryCode( toId );
                        nodeData1.restrictions = graph.getNodeAccessList( toId );

                        nodeData1.waitTime = graph.getNodeWaittime(toId);
                        nodeData1.coordinate = graph.getNodeCoordinate(toId);
                        nodeData1.allowPathOptimization = graph.isImmutable(toId);
                        nodeData1.toNodesIds.add(fromId);
                        nodeData1.viaEdgesIds.add(index);

                        if (nodeData1.hasFlags()) {

                            nodeData1.attributes = graph.getNodeLabels(toId);
                            if (!connectors.contains(nodeData1)) {
                                connectors.add(nodeData1);
                            }
                        }
                        edges[index].nodes[nodeIndex + 1] = nodeData1;

                        nodeData.edgesList.add(edges[index]);

                        nodeData1.edgesList.add(edges[index]);
                    }
                }

                connectorsByPlace.put(graph.getGraphId(), connectors);
                nodesByPlace.put(graph.getGraphId(), nodes);
                edgesByPlace.put(graph.getGraphId(), edges);
            }
        }

        // The constructor checks this flag and does no search before init.
        loaded = true;

    }



    /**
     * Same convention as isAvoidedNode: base ids follow data.isEdgeAllowed, and override ids are
     * never skipped.
     */
    private boolean isAvoidedEdge(final int edgeId, @NonNull final List<String> avoidTags, @NonNull final GraphData data, final int edgesCount) {

        return (edgeId >= edgesCount) ? false : data.isEdgeAllowed(edgeId, avoidTags);
    }

    /**
     * Runs the search from destinationId, the node whose cost starts at 0. It returns without
     * searching when init has not run, the place is unknown or no provider is set, and searchNodes
     * then stays null.
     */
    RouteFinder(final int destinationId, final String placeId, @NonNull final List<String> allowedTypes, @NonNull final List<String> avoidTypes, @NonNull final List<String> avoidTags) {

        final GraphCollection graphProvider = RouteFinder.graphProvider;
        if (!loaded || !nodesByPlace.containsKey(placeId) || (graphProvider == null)) {
            return;
        }

        final RouteEdge[] edges = edgesByPlace.get(placeId);
        final MPNodeData[] nodes = nodesByPlace.get(placeId);

        final SparseArray<RouteEdge> edgeOverride = edgeOverrides.get(placeId);
        final SparseArray<MPNodeData> nodeOverride = nodeOverrides.get(placeId);

        final int nodesCount = nodes.length;
        final int edgesCount = edges.length;

        // init nodes map
        final int count = nodes.length + ((nodeOverride == null) ? 0 : nodeOverride.size());

        // With 100 base nodes and 3 override nodes, the search slots are 0 to 102.
        final SearchNode[] map = new SearchNode[count];
        final GraphData data = graphProvider.getGraphByName(placeId);

        // Ordered by accumulated cost, so poll always returns the cheapest open node.
        final PriorityQueue<SearchNode> frontier = new PriorityQueue<>(128, (a, b) -> compareByCost(a, b));


        this.searchNodes = map;
        this.destinationId = destinationId;

        // map - array based graph : nodeId=index - IMPORTANT convention!!!
        for (int i = 0; i < count; i++) {
            SearchNode n = new SearchNode();
            map[i] = n;
            n.index = i;
            n.node = getNode(nodes, nodeOverride, nodesCount, i);
        }

        // stairs availability - used for the stair and wheelchair edge penalties below
        final boolean hasStairs = allowedTypes.contains("steps") || allowedTypes.contains("ladder") || allowedTypes.contains("escalator");

        // set a weight for start node range 0.0
        SearchNode node = map[destinationId];
        // Seeding the queue with the start node at cost 0 makes the search begin there.
        node.cost = 0;
        frontier.add(node);

        // At most count nodes are polled, one per slot.
        for (int ix = 0; ix < count && frontier.size() != 0; ix++) {

            final SearchNode search = frontier.poll();
            final int index = (search != null) ? search.index : -1; // select min range vertex

            // An empty queue, or a polled node still at Double.MAX_VALUE, ends the search.
            if (index < 0 || (map[index].cost == Double.MAX_VALUE)) {
                return; // no more edges
            }

            final SearchNode sn = map[index];
            // Visited nodes keep their cost and are never relaxed again.
            sn.visited = true;

            // update neighbours
            final MPNodeData nd = getNode(nodes, nodeOverride, nodesCount, index);
            if (nd == null) {
                continue;
            }

            neighbours:
            for (int i = 0, size = nd.toNodesIds.size(); i < size; i++) {

                final int to = nd.toNodesIds.get(i);
                final int edgeId = nd.viaEdgesIds.get(i);
                final SearchNode other = map[to];

                // check if node is forbidden
                if (isAvoidedNode(other.index, avoidTags, data, nodesCount)) {
                    // Marking the neighbour visited stops it from ever taking a cost, so no path
                    // passes through it.
                    other.visited = true; // forbidden node - skip it!
                }

                // check if edge is forbidden
                if (isAvoidedEdge(edgeId, avoidTags, data, edgesCount)) {
                    continue; // forbidden edge - skip it!
                }

                final double weight = getWeight(edgeId, data, edgesCount, edgeOverride);

                // TODO: replace with table lookup!?
                final String hType = getEdgeType(edgeId, data, edgesCount, edgeOverride);
                // Travel cost is distance divided by the speed MPHighway gives for the highway
                // type: 0.5 km at speed 5 costs 0.1.
                final double speed = MPHighway.toSpeed(getEdgeType(edgeId, data, edgesCount, edgeOverride)) * 1.0;
                double cumulativeWeight = weight / speed;


                // Wait times of the target node and the edge are added to the cost when their sum
                // is positive.
                final int delay = getNodeWaitTime(to, data, nodesCount, nodeOverride) + getEdgeDelay(edgeId, data, edgesCount, edgeOverride);
                final String eb = getEdgeName(to, data, nodesCount);

                // count rate/penalty for total cumulative weight

                // prohibit the cases
                for (String avoidType : avoidTypes) { // totally exclude edges of avoided types
                    // An edge whose highway type is in avoidTypes is dropped and the loop moves to
                    // the next neighbour.
                    if (hType.equals(avoidType)) {
                        continue neighbours;
                    }
                }

                // 0.1 of travel plus a gate (2.0) plus a delay of 3 gives 5.1 for this step.
                if (eb.equals("gate")) {
                    cumulativeWeight += 2.0;
                }
                else if (eb.equals("gateElevator")) {
                    cumulativeWeight += 20.0;
                }

                // When allowedTypes lists any stair type, steps, ladders and escalators get the
                // 300 penalty; otherwise wheelchair lifts and ramps do.
                if (hasStairs && (hType.equals("steps") || hType.equals("ladder") || hType.equals("escalator"))) {
                    cumulativeWeight += 300.0;
                }

                if (!hasStairs && (hType.equals("wheelchairlift") || hType.equals("wheelchairramp"))) {
                    cumulativeWeight += 300.0;
                }

                if (delay > 0) {
                    cumulativeWeight += (double) delay;
                }

                // Only a lower cost replaces the old one; remove and add re-sort the queue,
                // because PriorityQueue does not reorder an entry whose cost changes in place.
                if (!other.visited && (other.cost > sn.cost + cumulativeWeight)) {
                    other.cost = sn.cost + cumulativeWeight;
                    other.previousNode = getNode(nodes, nodeOverride, nodesCount, index);
                    other.edge = getEdge(edges, edgeOverride, edgesCount, edgeId);
                    frontier.remove(other);
                    frontier.add(other);
                }
            }
        }
    }

    /**
     * Ids at or above the base count read their wait time from the override maps; the rest come
     * from the graph data. getNodeWaitTime below applies the same split to nodes.
     */
    private int getEdgeDelay(final int edgeId, final GraphData data, final int edgesCount, final SparseArray<RouteEdge> edgeOverride) {

        return (edgeId >= edgesCount) ? edgeOverride.get(edgeId).waitTime : data.getEdgeWaittime(edgeId);
    }

    private int getNodeWaitTime(final int nodeId, @NonNull final GraphData data, final int nodesCount, @NonNull final SparseArray<MPNodeData> nodeOverride) {

        return (nodeId >= nodesCount) ? nodeOverride.get(nodeId).waitTime : data.getNodeWaittime(nodeId);

    }
}
