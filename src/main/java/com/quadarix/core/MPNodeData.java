/*
 * Holds one routing node: its coordinate, id, wait time, restriction strings and lists of
 * neighbour node ids and edge ids. An instance is either built empty with all four lists created,
 * or copied from an MINode, in which case only the coordinate, id and path-optimization flag are
 * set. toMINode converts back lazily and caches the result. Equality and hashing use nodeId alone,
 * so two instances with the same id are equal in sets and maps whatever their coordinates.
 */
package com.quadarix.core;

import com.mapspeople.micommon.MICoordinate;
import com.mapspeople.micommon.MINode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A class describing a routing node.
 */
public class MPNodeData {

    /**
     * Both tables map keys 0 to 3 to single-bit values from 2 to 16. They agree on keys 0 and 3
     * and swap the values for keys 1 and 2.
     */
    static final HashMap<Integer, Integer> oppositeDirectionMasks;
    static final HashMap<Integer, Integer> directionMasks;

    static {
        oppositeDirectionMasks = new HashMap<>();
        oppositeDirectionMasks.put(0, 2);
        oppositeDirectionMasks.put(1, 8);
        oppositeDirectionMasks.put(2, 4);
        oppositeDirectionMasks.put(3, 16);

        directionMasks = new HashMap<>();
        directionMasks.put(0, 2);
        directionMasks.put(1, 4);
        directionMasks.put(2, 8);
        directionMasks.put(3, 16);
    }

    HashMap<String, String> attributes;

    public MPRouteCoordinate coordinate;

    public List<RouteEdge>  edgesList;

    public int nodeId;

    public List<String>     restrictions;

    public int              waitTime;

    public List<Integer>    toNodesIds;
    public List<Integer>    viaEdgesIds;
    public boolean allowPathOptimization;
    int flags;
    private MINode node;

    public MPNodeData() {
        super();
        toNodesIds = new ArrayList<>();
        viaEdgesIds = new ArrayList<>();
        edgesList = new ArrayList<>();
        restrictions = new ArrayList<>();
    }

    /**
     * The node's altitude becomes the floor index, and the four lists stay null here.
     */
    public MPNodeData(MINode node) {
        super();
        coordinate = new MPRouteCoordinate();
        coordinate.setLng(node.getPosition().getLng());
        coordinate.setLat(node.getPosition().getLat());
        coordinate.setFloorIndex(node.getAltitude());
        this.nodeId = node.getNodeId();
        this.allowPathOptimization = node.getAllowPathOptimization();
    }

    /**
     * Builds the MINode once and then returns the cached one, so later changes to coordinate or
     * nodeId are not reflected. Returns null while coordinate is null.
     */
    MINode toMINode() {
        if (node == null) {
            if (coordinate != null) {
                node = new MINode(new MICoordinate(coordinate.getLat(), coordinate.getLng()), (float) coordinate.getFloorIndex(), nodeId, allowPathOptimization);
            }
        }
        return node;
    }

    boolean hasFlags() {
        return (flags != 0);
    }

    /**
     * Only nodeId is compared, which keeps equals consistent with hashCode returning the same id.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof MPNodeData && this.nodeId == ((MPNodeData) obj).nodeId;
    }

    @Override
    public int hashCode() {
        return nodeId;
    }
}
