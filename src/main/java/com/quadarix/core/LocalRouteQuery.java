package com.quadarix.core;

import com.quadarix.core.errors.MIError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Computes routes inside one venue graph on the device, from the synced graph and route layers:
 * RouteFinder finds the shortest path, RoutePathOptimizer shortens it inside rooms, and the path
 * becomes an MPRoute with one leg per floor. Also lists the graph's entry points.
 */
final class LocalRouteQuery {

    /**
     * The collection RouteFinder's caches were built from.
     */
    private static GraphCollection initializedGraphs;

    private GraphCollection graphCollection;
    private RouteLayerSet layerSet;
    private String travelMode = "WALKING";
    private final List<String> avoids = new ArrayList<>();
    private final List<String> exclusions = new ArrayList<>();
    private OnRouteResultListener resultListener;

    void setGraphCollection(GraphCollection graphCollection) {
        this.graphCollection = graphCollection;
    }

    void setLayerSet(RouteLayerSet layerSet) {
        this.layerSet = layerSet;
    }

    void setTravelMode(String travelMode) {
        this.travelMode = travelMode;
    }

    /**
     * An avoided way type is taken only when there is no other way, e.g. "stairs".
     */
    void addAvoid(String wayType) {
        avoids.add(toHighway(wayType));
    }

    /**
     * An excluded way type is never taken.
     */
    void addExclusion(String wayType) {
        exclusions.add(toHighway(wayType));
    }

    void setResultListener(OnRouteResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * The graph's connectors (nodes with a boundary code) as entry points, in graph order. The
     * boundary code is the entry type; the label is the node label in the current language, or
     * its first label. Returns null when the graph is unknown.
     */
    List<EntryPoint> findEntryPoints(String graphId, String travelMode) {
        if (!prepare(graphId)) {
            return null;
        }
        final List<EntryPoint> entryPoints = new ArrayList<>();
        final List<MPNodeData> connectors = RouteFinder.getConnectors(graphId);
        if (connectors != null) {
            for (final MPNodeData node : connectors) {
                entryPoints.add(new EntryPoint(toPoint(node.coordinate), labelOf(node.attributes), node.flags));
            }
        }
        return entryPoints;
    }

    /**
     * Computes the route from the graph node nearest to origin to the one nearest to destination
     * (nearest on the same floor when there is one) and sends it to the listener.
     */
    void queryRoute(final MPPoint origin, final MPPoint destination, final String graphId) {
        if (origin == null || destination == null) {
            notifyResult(null, new MIError(3007));
            return;
        }
        if (!prepare(graphId)) {
            notifyResult(null, new MIError(3005));
            return;
        }
        final MPNodeData[] nodes = RouteFinder.getNodeCache().get(graphId);
        final MPNodeData start = nearestNode(nodes, origin);
        final MPNodeData end = nearestNode(nodes, destination);
        if (start == null || end == null) {
            notifyResult(null, new MIError(3004));
            return;
        }
        if (start.nodeId == end.nodeId) {
            notifyResult(buildRoute(origin, destination, new ArrayList<>(), Collections.singletonList(start)), null);
            return;
        }

        final RouteFinder finder = new RouteFinder(start.nodeId, graphId, avoids, exclusions, userRoleKeys());
        final List<MPNodeData> path = finder.buildPath(end.nodeId);
        if (path == null) {
            notifyResult(null, new MIError(3006));
            return;
        }
        final List<RouteEdge> edges = finder.toEdges(path);
        final RoutePathOptimizer optimizer = new RoutePathOptimizer();
        optimizer.setOptions(new RoutePathOptimizer.OptimizationOptions(true));
        optimizer.optimizePath(edges, path, layerSet != null ? layerSet : new RouteLayerSet(), true,
                (routeEdges, routeNodes) -> notifyResult(buildRoute(origin, destination, routeEdges, routeNodes), null));
    }

    private void notifyResult(MPRoute route, MIError error) {
        if (resultListener != null) {
            resultListener.onRouteResult(route, error);
        }
    }

    /**
     * Builds RouteFinder's caches when the graph collection is new. False when the graph is
     * unknown.
     */
    private boolean prepare(String graphId) {
        if (graphCollection == null || graphId == null) {
            return false;
        }
        synchronized (LocalRouteQuery.class) {
            if (initializedGraphs != graphCollection) {
                RouteFinder.init(graphCollection);
                initializedGraphs = graphCollection;
            }
        }
        return RouteFinder.getNodeCache().containsKey(graphId);
    }

    private static MPNodeData nearestNode(MPNodeData[] nodes, MPPoint point) {
        final MPRouteCoordinate target = new MPRouteCoordinate(point);
        final long floor = Math.round(point.getFloorIndex());
        MPNodeData nearest = null;
        boolean nearestOnFloor = false;
        double nearestDistance = Double.MAX_VALUE;
        for (final MPNodeData node : nodes) {
            if (node == null || node.coordinate == null) {
                continue;
            }
            final boolean onFloor = Math.round(node.coordinate.getFloorIndex()) == floor;
            final double distance = node.coordinate.distanceTo(target);
            if ((onFloor && !nearestOnFloor) || (onFloor == nearestOnFloor && distance < nearestDistance)) {
                nearest = node;
                nearestOnFloor = onFloor;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    private static List<String> userRoleKeys() {
        final List<String> keys = new ArrayList<>();
        final List<MPUserRole> roles = QuadaRix.getAppliedUserRoles();
        if (roles != null) {
            for (final MPUserRole role : roles) {
                keys.add(role.getKey());
            }
        }
        return keys;
    }

    /**
     * The way type names of the directions API are the graph's highway names, except "stairs",
     * which the graph calls "steps".
     */
    private static String toHighway(String wayType) {
        final String name = wayType.toLowerCase(Locale.ROOT);
        return name.equals("stairs") ? "steps" : name;
    }

    private static String labelOf(Map<String, String> labels) {
        if (labels == null || labels.isEmpty()) {
            return null;
        }
        final String label = labels.get(QuadaRix.getLanguage());
        return label != null ? label : labels.values().iterator().next();
    }

    private static MPPoint toPoint(MPRouteCoordinate coordinate) {
        return new MPPoint(coordinate.getLat(), coordinate.getLng(), coordinate.getFloorIndex());
    }

    /**
     * nodes[i] to nodes[i + 1] runs along edges[i]. A new step starts at a turn, a change of way
     * type and a floor change; a floor change also starts a new leg, whose first step is the
     * stairs or elevator taken to reach it. The route runs from origin to destination.
     */
    private MPRoute buildRoute(MPPoint origin, MPPoint destination, List<RouteEdge> edges, List<MPNodeData> nodes) {
        final List<MPRouteLeg> legs = new ArrayList<>();
        List<MPRouteStep> steps = new ArrayList<>();
        final boolean startsOnFloor = !edges.isEmpty()
                && Math.round(nodes.get(0).coordinate.getFloorIndex()) == Math.round(nodes.get(1).coordinate.getFloorIndex());
        MPRouteStep step = newStep(new MPRouteCoordinate(origin), startsOnFloor ? edges.get(0).highwayType : "footway", "straight");
        steps.add(step);
        addSegment(step, nodes.get(0).coordinate, 0, 0);
        double bearing = Double.NaN;
        boolean floorChanged = false;

        for (int i = 0; i < edges.size(); i++) {
            final RouteEdge edge = edges.get(i);
            final MPRouteCoordinate from = nodes.get(i).coordinate;
            final MPRouteCoordinate to = nodes.get(i + 1).coordinate;
            final boolean floorChange = Math.round(from.getFloorIndex()) != Math.round(to.getFloorIndex());
            final double edgeBearing = from.bearing(to);
            final String maneuver = (floorChange || Double.isNaN(bearing)) ? "straight" : toManeuver(edgeBearing - bearing);

            if (floorChange || floorChanged || !maneuver.equals("straight") || !step.getHighway().equals(edge.highwayType)) {
                finishStep(step);
                if (floorChange) {
                    legs.add(newLeg(steps));
                    steps = new ArrayList<>();
                }
                step = newStep(from, edge.highwayType, maneuver);
                steps.add(step);
            }
            addSegment(step, to, edge.distanceKm * 1000, edge.waitTime);
            if (!floorChange && from.distanceTo(to) > 0) {
                bearing = edgeBearing;
            }
            floorChanged = floorChange;
        }

        if (floorChanged) {
            finishStep(step);
            step = newStep(nodes.get(nodes.size() - 1).coordinate, "footway", "straight");
            steps.add(step);
        }
        addSegment(step, new MPRouteCoordinate(destination), 0, 0);
        finishStep(step);
        legs.add(newLeg(steps));
        return new MPRoute(legs);
    }

    private MPRouteStep newStep(MPRouteCoordinate start, String highway, String maneuver) {
        final MPRouteStep step = new MPRouteStep();
        step.setStartLocation(start);
        final List<MPRouteCoordinate> geometry = new ArrayList<>();
        geometry.add(start);
        step.setGeometry(geometry);
        step.setHighway(highway);
        step.setManeuver(maneuver);
        step.setTravelMode(travelMode);
        step.setAbutters(abuttersAt(start));
        return step;
    }

    /**
     * Extends the step to the coordinate. Without a length the straight distance is used. The
     * duration is the length at the way type's speed plus the wait.
     */
    private static void addSegment(MPRouteStep step, MPRouteCoordinate to, double metres, int waitTime) {
        final List<MPRouteCoordinate> geometry = step.getGeometry();
        if (metres <= 0) {
            metres = geometry.get(geometry.size() - 1).distanceTo(to);
        }
        step.addGeometry(to);
        final double seconds = metres / (MPHighway.toSpeed(step.getHighway()) / 3.6) + waitTime;
        step.setDistanceProperty(new MPRouteProperty((float) (step.getDistance() + metres)));
        step.setDurationProperty(new MPRouteProperty((float) (step.getDuration() + seconds)));
        step.setEndLocation(to);
    }

    private static void finishStep(MPRouteStep step) {
        step.setHtmlInstructions(step.constructHtmlInstructions());
    }

    private static MPRouteLeg newLeg(List<MPRouteStep> steps) {
        float distance = 0;
        float duration = 0;
        for (final MPRouteStep step : steps) {
            distance += step.getDistance();
            duration += step.getDuration();
        }
        return new MPRouteLeg(distance, duration, steps.get(0).getStartPoint(), steps.get(steps.size() - 1).getEndPoint(), steps);
    }

    private static String abuttersAt(MPRouteCoordinate coordinate) {
        final MPBuildingCollection buildings = QuadaRix.getBuildings();
        return buildings != null && buildings.getBuilding(coordinate.getLatLng()) != null ? "InsideBuilding" : "OutsideOnVenue";
    }

    /**
     * A change of heading in degrees as a maneuver; positive turns right.
     */
    private static String toManeuver(double degrees) {
        final double turn = ((degrees % 360) + 540) % 360 - 180;
        final double angle = Math.abs(turn);
        final String side = turn > 0 ? "right" : "left";
        if (angle < 20) {
            return "straight";
        } else if (angle < 60) {
            return "turn-slight-" + side;
        } else if (angle < 135) {
            return "turn-" + side;
        }
        return "turn-sharp-" + side;
    }
}
