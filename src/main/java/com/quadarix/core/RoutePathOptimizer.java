/*
 * Rewrites a route's edge path into a shorter one that stays inside the rooms it passes through.
 * optimizePath either returns the input untouched or resolves the location of each node and
 * continues in optimizeRouteResult. That method orients every edge along the node order and groups
 * consecutive edges by location. It turns each location's polygon plus its obstacles, as holes,
 * into a room segment for the native optimizer. The strategies come from the OptimizationOptions
 * set through setOptions, and the optimized edges are converted back into edges and nodes for the
 * callback.
 */
package com.quadarix.core;

import com.quadarix.core.errors.MIError;
import com.mapspeople.micommon.MICoordinate;
import com.mapspeople.micommon.MIEdge;
import com.mapspeople.micommon.MIPath;
import com.mapspeople.micommon.MIPathOptimization;
import com.mapspeople.micommon.MIPathOptimizationFactory;
import com.mapspeople.micommon.MIPathOptimizationStrategy;
import com.mapspeople.micommon.MIPolygon;
import com.mapspeople.micommon.MIRoomPathSegment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

final class RoutePathOptimizer
{
    /**
     * Loads the native library when the class is first initialized, before any optimizer call can
     * need it.
     */
    static
    {
        NativeLibraryLoader.loadNativeLibrary();
    }

    /**
     * Holds three strategy flags, all false by default; the boolean constructor and setAll give
     * every flag the same value.
     */
    static class OptimizationOptions
    {
        private boolean lineOfSight = false;
        private boolean alwaysOptimize = false;
        private boolean overshootPrevention = false;

        public OptimizationOptions(){}

        public OptimizationOptions(boolean state){
            setAll(state);
        }

        public void setAll(boolean state){
            this.overshootPrevention = state;
            this.alwaysOptimize = state;
            this.lineOfSight = state;
        }

        /**
         * These static readers take the options instance and are used by optimizeRouteResult to
         * pick strategies.
         */
        static boolean isAlwaysOptimize(OptimizationOptions options){
            return options.alwaysOptimize;
        }

        static boolean isLineOfSight(OptimizationOptions options){
            return options.lineOfSight;
        }

        static boolean isOvershootPrevention(OptimizationOptions options){
            return options.overshootPrevention;
        }
    }

    /**
     * With the default options no strategy is enabled, so the optimizer receives an empty set.
     */
    private OptimizationOptions optimizationOptions = new OptimizationOptions();


    public void setOptions(OptimizationOptions options){
        optimizationOptions = options;
    }

    /**
     * Runs once the nodes' locations are resolved; edge i is paired with node i, so the edge and
     * node lists are read index by index.
     */
    private void optimizeRouteResult(final List edges, final List nodes, RouteLayerSet routeLayerSet, PathCallback callback, List resolvedNodes, MIError error)
    {
        List<RouteEdge> ordEdges = new ArrayList<>();
        for (int i = 0; i < edges.size(); i++)
        {
            RouteEdge edge = (RouteEdge)edges.get(i);
            MPNodeData n = (MPNodeData)nodes.get(i);
            // Edge i must start at node i; when node i is the edge's end, a copy with swapped
            // endpoints is used so the input edge is left unchanged.
            if(n.equals(edge.getEnd()))
            {
                // Reverse the edge so it follows the node order
                edge = new RouteEdge(edge);
                edge.nodes = new MPNodeData[]{ edge.getEnd(), edge.getStart() };
            }

            ordEdges.add(edge);
        }

        List<String> locationIds = new ArrayList<>();
        List<MPLocation> locs = resolvedNodes;

        for(MPLocation loc : locs)
        {
            locationIds.add(loc.getLocationId());
        }

        // Duplicate ids are dropped through a set before the obstacle lookup, e.g. A, A, B queries
        // A and B once.
        List<String> uniqueLocationsIds = new ArrayList<>(new HashSet<>(locationIds));
        List<MPRouteObstacle> obstacles = routeLayerSet.findObstacles(uniqueLocationsIds);
        Map<String, List<MPPolygonGeometry>> locObstacles = new HashMap<>();

        // An obstacle listing several location ids is added to the list of each of those
        // locations; a location's list is created the first time its id appears.
        for(MPRouteObstacle obstacle : obstacles)
        {
            for(String locId : obstacle.getLocationIds())
            {
                List<MPPolygonGeometry> obs = new ArrayList<>();

                if(!locObstacles.containsKey(locId))
                {
                    locObstacles.put(locId, obs);
                }

                obs = locObstacles.get(locId);
                obs.add(obstacle.getGeometry());

                locObstacles.put(locId, obs);
            }
        }

        ArrayList<MIRoomPathSegment> segments = new ArrayList<>();
        ArrayList<MIEdge> miEdges = new ArrayList<>();

        // Each step adds edge i-1 to the open group; the group is closed with the previous
        // location's polygon when the location object changes, or at the last step. Example for
        // locations A, A, B, B: step 1 adds e0; step 2 adds e1 and closes A{e0, e1}; step 3 adds
        // e2 and, being last, closes B{e2}.
        for(int i = 1; i < locs.size(); ++i)
        {
            int prevIndex = i - 1;

            MPLocation prevLoc = locs.get(prevIndex);
            MPLocation loc = locs.get(i);
            miEdges.add(ordEdges.get(prevIndex).toMIEdge());

            if(prevLoc != loc)
            {
                MIPolygon locGeometry = buildPolygon((MPPolygonGeometry)locs.get(prevIndex).getGeometry(), locObstacles.get(prevLoc.getLocationId()));
                MIRoomPathSegment segment = new MIRoomPathSegment(locGeometry, miEdges);
                segments.add(segment);
                miEdges = new ArrayList<>();
            }
            else if(i == locs.size() - 1)
            {
                MIPolygon locGeometry = buildPolygon((MPPolygonGeometry) locs.get(prevIndex).getGeometry(), locObstacles.get(prevLoc.getLocationId()));
                MIRoomPathSegment segment = new MIRoomPathSegment(locGeometry, miEdges);
                segments.add(segment);
            }
        }

        MIPathOptimization optimizer = MIPathOptimizationFactory.create();
        // Each enabled option adds one strategy to the set.
        EnumSet<MIPathOptimizationStrategy> strategies = EnumSet.noneOf(MIPathOptimizationStrategy.class);

        if(OptimizationOptions.isLineOfSight(optimizationOptions)){
            strategies.add(MIPathOptimizationStrategy.LINEOFSIGHT);
        }

        if(OptimizationOptions.isAlwaysOptimize(optimizationOptions)){
            strategies.add(MIPathOptimizationStrategy.ALWAYSOPTIMIZE);
        }

        if(OptimizationOptions.isOvershootPrevention(optimizationOptions)){
            strategies.add(MIPathOptimizationStrategy.OVERSHOOTPREVENTION);
        }

        List<MIEdge> optimizedEdges = optimizer.optimizePathEx(segments, strategies, 0.5f);
        List<RouteEdge> rEdges = new ArrayList<>(optimizedEdges.size());
        List<MPNodeData> rNodes = new ArrayList<>(optimizedEdges.size() + 1);
        // Each optimized edge yields a route edge and the node at its start point U; the last
        // edge's end point V is appended after the loop, so there is one more node than edges.
        optimizedEdges.forEach(e -> {
            RouteEdge edge = new RouteEdge(e);
            MPNodeData node = new MPNodeData(e.getU());
            rEdges.add(edge);
            rNodes.add(node);
        });
        rNodes.add(new MPNodeData(optimizedEdges.get(optimizedEdges.size() - 1).getV()));
        callback.onResult(rEdges, rNodes);
    }

    public void optimizePath(final List<RouteEdge> edges, final List<MPNodeData> nodes, RouteLayerSet routeLayerSet, boolean optimizePath, PathCallback callback)
    {
        // Without optimization the inputs go back to the callback unchanged, from within this
        // call.
        if(!optimizePath)
        {
            callback.onResult(edges, nodes);
            return;
        }

        // The final callback fires from within the resolver's callback rather than directly from
        // this call.
        NodeResolver.resolveLocations(nodes, (locations, error) -> RoutePathOptimizer.this.optimizeRouteResult(edges, nodes, routeLayerSet, callback, locations, error));
    }

    /**
     * A missing location gives a polygon with an empty outer ring and no holes; otherwise the
     * location polygon is used, and each obstacle's outer ring is added to it as an inner ring.
     */
    private static MIPolygon buildPolygon(MPPolygonGeometry location, List<MPPolygonGeometry> obstacles)
    {
        MIPolygon locGeometry;

        if(location != null)
        {
            locGeometry = location.toMIPolygon();
        }
        else
        {
            MIPath outer = new MIPath(new ArrayList<>());
            ArrayList<MIPath> inner = new ArrayList<>();

            locGeometry = new MIPolygon(outer, inner);
        }

        if(obstacles == null || obstacles.size() == 0)
        {
            return locGeometry;
        }

        ArrayList<MIPath> inner = locGeometry.getInnerRings();

        // Obstacles become holes in the location polygon
        for(MPPolygonGeometry obs : obstacles)
        {
            MIPath obsPoly = obs.toMIPolygon().getOuterRing();
            ArrayList<MICoordinate> obsCoords = obsPoly.getCoordinates();
            // The obstacle's coordinates are reversed so the hole winds opposite to the obstacle's
            // own outer ring.
            Collections.reverse(obsCoords);
            inner.add(new MIPath(obsCoords));
        }

        MIPolygon result = new MIPolygon(locGeometry.getOuterRing(), inner);

        return result;
    }
}
