package com.quadarix.core;

import com.mapspeople.micommon.MIEdge;
import com.mapspeople.micommon.MIHighwayType;
import com.mapspeople.micommon.MINode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * nodes[0] is the start node and nodes[1] is the end node. The edge field caches the MIEdge built
 * by or passed to this object.
 */
class RouteEdge {

    private MIEdge edge;

    /**
     * A list of labels
     */
    List<String> labels;
    /**
     * The distance in kms
     */
    float distanceKm;
    /**
     * The context info
     */
    String context;
    /**
     * Ex. "footway", "steps"
     */
    String highwayType;
    /**
     * The rank
     */
    int rank;

    /*
     * The wait time spent on this edge.
     */
    int waitTime;

    /**
     * The nodes
     */
    MPNodeData[] nodes;

    /**
     * Get the nearest node.
     *
     * @param to target coords
     * @return the nearest node or null
     */
    MPNodeData nearestNode(MPPoint to) {
        // A null node array gives null, and an empty array also ends with null. Every entry must
        // be non-null, because each one's coordinate is read.
        if (nodes == null) {
            return null;
        }
        double shortestDistance = Double.MAX_VALUE;
        MPNodeData nearestNode = null;
        for (MPNodeData node : nodes) {
            // A single node without a coordinate makes the whole result null, even if other nodes
            // have coordinates.
            if (node.coordinate == null) {
                return null;
            }
            double distance = GeoMath.sphericalDistance(node.coordinate.getLatLng(), to.getLatLng());
            if (distance < shortestDistance) {
                nearestNode = node;
                shortestDistance = distance;
            }
        }
        return nearestNode;
    }

    /*
     * Create a copy of a RouteEdge
     */
    RouteEdge(RouteEdge edge) {
        // rank stays -1 in a copy because it is not copied from the source.
        this.labels = new ArrayList<>();
        this.nodes = new MPNodeData[2];
        this.rank = -1;

        this.distanceKm = edge.distanceKm;
        this.context = edge.context;
        this.highwayType = edge.highwayType;
        this.waitTime = edge.waitTime;

        // The labels go into a new list, so changing one edge's labels leaves the other's alone.
        if(edge.labels != null) {
            this.labels.addAll(edge.labels);
        }
        // The source must have a non-null node array. The clone is shallow, so both edges share
        // the same MPNodeData objects.
        this.nodes = edge.nodes.clone();
    }

    /**
     * Get the route as an MIEdge type
     * @return the converted edge
     */
    public MIEdge toMIEdge() {
        // The MIEdge is built once and then reused, so later changes to distance, type, context or
        // wait time do not reach it. Building it needs both nodes and a non-null highwayType.
        if (edge == null) {
            // The cast truncates rather than rounds. For example, 1.2345 km becomes 1234 m.
            int distanceMeters = ((int) (distanceKm * 1000));
            MINode u = getStart().toMINode();
            MINode v = getEnd().toMINode();
            MIHighwayType highwayType;
            // Locale.ROOT keeps lowercasing independent of the device language. Any unlisted value
            // maps to UNCLASSIFIED.
            switch (this.highwayType.toLowerCase(Locale.ROOT)){
                case"footway":
                    highwayType = MIHighwayType.FOOTWAY;
                    break;
                case "residential":
                    highwayType = MIHighwayType.RESIDENTIAL;
                    break;
                case "service":
                    highwayType = MIHighwayType.SERVICE;
                    break;
                case "ramp":
                    highwayType = MIHighwayType.RAMP;
                    break;
                case "steps":
                    highwayType = MIHighwayType.STEPS;
                    break;
                case "elevator":
                    highwayType = MIHighwayType.ELEVATOR;
                    break;
                case "escalator":
                    highwayType = MIHighwayType.ESCALATOR;
                    break;
                case "travelator":
                    highwayType = MIHighwayType.TRAVELATOR;
                    break;
                case "wheelchairramp":
                    highwayType = MIHighwayType.WHEELCHAIRRAMP;
                    break;
                case "wheelchairlift":
                    highwayType = MIHighwayType.WHEELCHAIRLIFT;
                    break;
                case "ladder":
                    highwayType = MIHighwayType.LADDER;
                    break;
                case "unclassified":
                default:
                    highwayType = MIHighwayType.UNCLASSIFIED;
                    break;
            }

            edge = new MIEdge(u ,v, highwayType, distanceMeters, context, waitTime);
        }

        return edge;
    }

    /**
     * Get the route from an MIEdge type
     * @param edge the edge to convert
     */
    public RouteEdge(MIEdge edge) {
        // labels stays null and the edge field is left unset here, so toMIEdge builds a new MIEdge
        // from these values.
        this.nodes = new MPNodeData[] {
                new MPNodeData(edge.getU()),
                new MPNodeData(edge.getV())
        };
        this.context = edge.getContext();
        this.waitTime = edge.getWaittime();

        // The type is stored lowercased so the switch in toMIEdge can read it back.
        this.highwayType = edge.getHighwayType().toString().toLowerCase(Locale.ROOT);
        // Converts meters to kilometers. For example, 250 becomes 0.25.
        this.distanceKm = edge.getDistance() * 0.001f;
    }

    /**
     * Gets the start node.
     *
     * @return start node or null if unknown
     */
    public MPNodeData getStart() {
        // Returns null unless there are at least two node slots. The slot itself may still be
        // null.
        if (nodes != null && nodes.length >= 2) {
            return nodes[0];
        }
        return null;
    }

    /**
     * Gets the end node.
     *
     * @return end node or null if unknown
     */
    public MPNodeData getEnd() {
        if (nodes != null && nodes.length >= 2) {
            return nodes[1];
        }
        return null;
    }

    /**
     * Constructor.
     */
    RouteEdge() {
        // The node array starts as two null slots, so getStart and getEnd return null until they
        // are filled.
        labels = new ArrayList<>();
        nodes = new MPNodeData[2];
        waitTime = 0;
    }
}
