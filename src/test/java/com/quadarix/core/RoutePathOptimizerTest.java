/*
 * Routing tests on the sample graph: offline queries through MPDirectionsService between nodes in
 * the canteen, a route-layer obstacle count, and a local query on a small parsed graph. setUp
 * loads the SDK and creates a MapControl on a new MapView, since directions need one to exist.
 * tearDown turns offline mode off before destroying the SDK, so the next test starts online.
 */
package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.quadarix.core.errors.MIError;
import com.quadarix.googlemaps.MPMapConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class RoutePathOptimizerTest {

    /** Graph nodes in the canteen, whose counter (a route-layer obstacle) lies between WEST and EAST. */
    private static final MPPoint WEST = new MPPoint(57.050193, 9.92005, 0);
    /**
     * NORTH_WEST shares WEST's longitude and NORTH's latitude, so WEST, NORTH_WEST, NORTH and EAST
     * trace the graph's detour around the counter.
     */
    private static final MPPoint NORTH_WEST = new MPPoint(57.05026, 9.92005, 0);
    private static final MPPoint NORTH = new MPPoint(57.05026, 9.9204, 0);
    private static final MPPoint EAST = new MPPoint(57.050193, 9.92054, 0);

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        // Directions need a MapControl to exist.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView mapView = new MapView(activity);
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        // getMapAsync delivers the map through the main looper, which waitFor idles.
        mapView.getMapAsync(map::set);
        SdkTestSupport.waitFor(() -> map.get() != null, 5000);
        AtomicReference<Boolean> ready = new AtomicReference<>(false);
        // The listener sets ready whatever error it gets; only the call is waited for.
        MapControl.create(new MPMapConfig.Builder(activity, map.get(), "", mapView).build(), (m, e) -> ready.set(true));
        SdkTestSupport.waitFor(ready::get, 20000);
    }

    @After
    public void tearDown() {
        // Offline mode is reset before destroy, so it does not carry into the next test.
        QuadaRix.setOfflineMode(false);
        QuadaRix.destroy();
        server.stop();
    }

    /**
     * True if any route coordinate lies within 1e-7 degrees of the node in both latitude and
     * longitude, about a centimetre, so only a coordinate at the node itself counts.
     */
    private static boolean passes(List<MPRouteCoordinate> points, MPPoint node) {
        for (MPRouteCoordinate point : points) {
            if (Math.abs(point.getLat() - node.getLat()) < 1e-7 && Math.abs(point.getLng() - node.getLng()) < 1e-7) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void routeInsideRoomIsShortenedAroundTheObstacle() {
        QuadaRix.setOfflineMode(true);
        AtomicReference<MPRoute> route = new AtomicReference<>();
        AtomicReference<MIError> error = new AtomicReference<>();
        MPDirectionsService service = new MPDirectionsService();
        // Both values are stored, and the wait ends on whichever arrives.
        service.setRouteResultListener((r, e) -> {
            error.set(e);
            route.set(r);
        });
        service.query(WEST, EAST);
        SdkTestSupport.waitFor(() -> route.get() != null || error.get() != null, 20000);
        assertNull(error.get());

        // The step geometries of all legs, flattened, so the node checks see the whole path.
        List<MPRouteCoordinate> points = new ArrayList<>();
        for (MPRouteLeg leg : route.get().getLegs()) {
            for (MPRouteStep step : leg.getSteps()) {
                points.addAll(step.getGeometry());
            }
        }
        // The graph runs west, north-west, north, east (39 m); the corner is cut, but the straight
        // line west to east (30 m) would cross the counter.
        assertFalse(passes(points, NORTH_WEST));
        assertTrue(passes(points, NORTH));
        // Distance in whole metres: above 30 rules out the straight line and below 39 rules out
        // the full graph path, so for example 35 passes.
        int distance = route.get().getDistance();
        assertTrue(String.valueOf(distance), distance < 39 && distance > 30);
    }

    @Test
    public void aLayerOverTwoRoomsOfTheRouteIsOneObstacle() {
        // One layer whose room list holds rooms a and b.
        RouteLayer layer = MPJsonParser.parse("{\"roomIdList\":[\"a\",\"b\"]}", RouteLayer.class);
        // Both rooms lie on the route, yet the layer gives one obstacle, not one per room.
        assertEquals(1, new RouteLayerSet(new RouteLayer[]{layer}).findObstacles(Arrays.asList("a", "b")).size());
    }

    @Test
    public void edgeTakenBackwardsRunsBackwards() {
        QuadaRix.setOfflineMode(true);
        // Synchronized, as the result listener may add from a thread other than the test's.
        List<MPRoute> routes = Collections.synchronizedList(new ArrayList<>());
        MPDirectionsService service = new MPDirectionsService();
        // Results are only collected; the way back is then read as routes.get(1).
        service.setRouteResultListener((r, e) -> routes.add(r));
        service.query(NORTH, EAST);
        SdkTestSupport.waitFor(() -> routes.size() == 1, 20000);
        // The way back is the same graph edge (11 m) turned around, not east, north, east, north.
        service.query(EAST, NORTH);
        SdkTestSupport.waitFor(() -> routes.size() == 2, 20000);
        // Under 15 m admits the 11 m edge run backwards but not the longer way round.
        assertTrue(String.valueOf(routes.get(1).getDistance()), routes.get(1).getDistance() < 15);
    }

    @Test
    public void graphWithoutWaittimeOrBoundaryKeys() {
        // Two nodes on floor 10, 10 m apart; neither mapping has a "waittime" or "boundary" key.
        GraphData[] graph = MPJsonParser.parse("[{\"graphId\":\"T\",\"nodeData\":[[0,0,10,0],[900,0,10,0]],"
                + "\"edgeData\":[[[0,1],[10,0,0]]],\"nodeMapping\":{\"barrier\":[\"\"]},"
                + "\"edgeMapping\":{\"distance\":[],\"highway\":[\"footway\"],\"context\":[\"InsideBuilding\"]}}]", GraphData[].class);
        LocalRouteQuery query = new LocalRouteQuery();
        query.setGraphCollection(new GraphCollection(graph));
        // With no boundary key in the mapping, graph T gives no entry points for walking.
        assertTrue(query.findEntryPoints("T", "walking").isEmpty());
        AtomicReference<MPRoute> route = new AtomicReference<>();
        query.setResultListener((r, e) -> route.set(r));
        // 9e-5 degrees of latitude is about 10 m, the length of the graph's only edge.
        query.queryRoute(new MPPoint(0, 0, 10), new MPPoint(9e-5, 0, 10), "T");
        SdkTestSupport.waitFor(() -> route.get() != null, 20000);
        // 10 m at walking speed, with no wait.
        assertTrue(String.valueOf(route.get().getDuration()), route.get().getDuration() < 10);
    }
}
