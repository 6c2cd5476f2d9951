/*
 * Exercises MPDirectionsService, the distance matrix services, MPDirectionsRenderer and
 * LocalRouteQuery against the test server. The SDK is loaded and a MapControl is built on a real,
 * laid-out MapView. route() runs a query on a service and waits for its listener, leaving any
 * error in routeError. Online tests also read the URLs the server recorded, through lastRequest.
 * Offline mode and user roles are changed by some tests and reset in tearDown. The renderer test
 * finds its drawings on the GoogleMap by tag, through routeMarker and routeLine.
 */
package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.quadarix.core.errors.MIError;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;
import com.quadarix.googlemaps.MPMapConfig;
import com.quadarix.googlemaps.services.directions.DirectionsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class DirectionsTest {

    /**
     * MPPoint takes latitude, longitude and floor index. RECEPTION and OFFICE_101 share a position
     * on floors 0 and 10, ALPHA lies east of RECEPTION at the same latitude, and SERVER_ROOM is on
     * floor 10.
     */
    private static final MPPoint RECEPTION = new MPPoint(57.0500584, 9.9201652, 0);
    private static final MPPoint ALPHA = new MPPoint(57.0500584, 9.9204955, 0);
    private static final MPPoint OFFICE_101 = new MPPoint(57.0500584, 9.9201652, 10);
    private static final MPPoint SERVER_ROOM = new MPPoint(57.0502111, 9.9202808, 10);
    /**
     * OUTSIDE and FAR_OUTSIDE are floor-0 points that the outdoor tests route between through the
     * Google services.
     */
    private static final MPPoint OUTSIDE = new MPPoint(57.0506, 9.9220, 0);
    private static final MPPoint FAR_OUTSIDE = new MPPoint(57.0480, 9.9300, 0);

    private ReplacementServer server;
    /**
     * Error from the last route() call; null on success.
     */
    private MIError routeError;
    private MapControl mapControl;
    private GoogleMap googleMap;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView mapView = new MapView(activity);
        // Laid out at 1080 by 1920 so the map has a size; the camera centre checked in
        // rendererDrawsSelectedLeg depends on it.
        activity.setContentView(mapView, new ViewGroup.LayoutParams(1080, 1920));
        mapView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 1080, 1920);
        mapView.getMapAsync(m -> googleMap = m);
        // getMapAsync hands the map over asynchronously, so the test waits up to 5000 ms.
        SdkTestSupport.waitFor(() -> googleMap != null, 5000);
        AtomicReference<Boolean> ready = new AtomicReference<>(false);
        // ready is set in the callback even when an error e is passed, so mapControl can be null
        // when the wait ends.
        MapControl.create(new MPMapConfig.Builder(activity, googleMap, "google-key", mapView).build(), (m, e) -> {
            mapControl = m;
            ready.set(true);
        });
        SdkTestSupport.waitFor(ready::get, 20000);
    }

    @After
    public void tearDown() {
        // Offline mode and user roles are set through static and singleton calls, so both are
        // reset before the SDK is destroyed.
        QuadaRix.setOfflineMode(false);
        UserRoleStore.getInstance().setUserRoles(new ArrayList<>());
        QuadaRix.destroy();
        server.stop();
    }

    /** query() on a fresh service, as an app does; returns the route (the error in routeError). */
    private MPRoute route(MPPoint from, MPPoint to, String avoid, String exclude) {
        // A fresh service per call keeps avoid and exclude way types from carrying over between
        // queries.
        MPDirectionsService service = new MPDirectionsService();
        if (avoid != null) {
            service.addAvoidWayType(avoid);
        }
        if (exclude != null) {
            service.addExcludeWayType(exclude);
        }
        return route(service, from, to);
    }

    private MPRoute route(MPDirectionsService service, MPPoint from, MPPoint to) {
        AtomicReference<MPRoute> route = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        // The listener records route and error together, so routeError is overwritten on every
        // call, even when a route comes back.
        service.setRouteResultListener((r, e) -> {
            route.set(r);
            routeError = e;
            done.set(true);
        });
        service.query(from, to);
        // query only starts the search; the test waits up to 20000 ms for the listener.
        SdkTestSupport.waitFor(done::get, 20000);
        return route.get();
    }

    private static List<String> highways(MPRoute route) {
        List<String> highways = new ArrayList<>();
        for (MPRouteStep step : route.getCollapsedSteps()) {
            highways.add(step.getHighway());
        }
        return highways;
    }

    @Test
    public void onlineRouteBetweenFloors() {
        MPRoute route = route(RECEPTION, OFFICE_101, null, null);
        assertNull(routeError);
        assertEquals(2, route.getLegs().size());
        assertEquals(0, route.getLegs().get(0).getStartLocation().getFloorIndex(), 0);
        assertEquals(10, route.getLegs().get(1).getEndLocation().getFloorIndex(), 0);
        assertFalse(route.getLegs().get(0).getSteps().isEmpty());
        // The route must be over 40 long and take a positive duration.
        assertTrue(route.getDistance() > 40 && route.getDuration() > 0);
        MPLatLngBounds bounds = route.getLatLngBounds();
        // The bounds must strictly enclose RECEPTION's latitude.
        assertTrue(bounds.getSouthWest().getLat() < RECEPTION.getLat() && bounds.getNorthEast().getLat() > RECEPTION.getLat());
        // The floor change goes by stairs, whose highway value is steps.
        assertTrue(highways(route).contains("steps"));
    }

    @Test
    public void offlineRouteFollowsFloorsAndAvoids() {
        QuadaRix.setOfflineMode(true);
        MPRoute route = route(RECEPTION, OFFICE_101, null, null);
        assertNull(routeError);
        assertEquals(2, route.getLegs().size());
        assertEquals(10, route.getLegs().get(1).getEndLocation().getFloorIndex(), 0);
        // Offline legs are walked.
        assertEquals("WALKING", route.getLegs().get(0).getSteps().get(0).getTravelMode());
        assertTrue(highways(route).contains("steps"));
        assertFalse(highways(route).contains("elevator"));

        // Avoided stairs: the elevator is taken; stairs are still taken when the elevator is excluded.
        route = route(RECEPTION, OFFICE_101, "stairs", null);
        assertTrue(highways(route).contains("elevator"));
        assertFalse(highways(route).contains("steps"));
        route = route(RECEPTION, OFFICE_101, "stairs", "elevator");
        assertTrue(highways(route).contains("steps"));
    }

    @Test
    public void offlineRouteHonoursAccessRestrictions() {
        QuadaRix.setOfflineMode(true);
        // Without a role, the offline search does not reach SERVER_ROOM: it returns no route and
        // an error.
        assertNull(route(RECEPTION, SERVER_ROOM, null, null));
        assertNotNull(routeError);

        // Roles are applied while online, and the test waits up to 20000 ms for isReady before
        // going offline again.
        QuadaRix.setOfflineMode(false);
        List<MPUserRole> staff = new ArrayList<>();
        for (MPUserRole role : QuadaRix.getUserRoles().getUserRoles()) {
            if (role.getKey().equals("staff")) {
                staff.add(role);
            }
        }
        QuadaRix.applyUserRoles(staff);
        SdkTestSupport.waitFor(QuadaRix::isReady, 20000);
        QuadaRix.setOfflineMode(true);
        MPRoute route = route(RECEPTION, SERVER_ROOM, null, null);
        assertNull(routeError);
        // With the staff role, the route's second leg ends on floor 10.
        assertEquals(10, route.getLegs().get(1).getEndLocation().getFloorIndex(), 0);
    }

    @Test
    public void matrixHasRowPerOrigin() {
        AtomicReference<MPDistanceMatrixResponse> result = new AtomicReference<>();
        AtomicReference<MIError> error = new AtomicReference<>();
        // Two origins and one destination give two rows of one element each, and the two distances
        // must be positive and different.
        new MPDirectionsService().getMatrix(Arrays.asList(RECEPTION, ALPHA), Collections.singletonList(OFFICE_101),
                "DEMOVENUE", (r, e) -> {
                    error.set(e);
                    result.set(r);
                });
        SdkTestSupport.waitFor(() -> result.get() != null || error.get() != null, 20000);
        assertNull(error.get());
        assertEquals(2, result.get().getRows().size());
        double fromReception = result.get().getRows().get(0).getElements().get(0).getDistance();
        double fromAlpha = result.get().getRows().get(1).getElements().get(0).getDistance();
        assertTrue(fromReception > 0 && fromAlpha > 0 && fromReception != fromAlpha);
    }

    @Test
    public void readRoute() {
        MPRoute route = route(RECEPTION, OFFICE_101, null, null);
        // A point on floor 10, searched with a limit of 10, is nearest to leg 1 and lies on it,
        // since its projection keeps the point's latitude.
        MPRouteSegmentPath path = route.findNearestSegmentPathFromPoint(new MPPoint(57.0501347, 9.9204955, 10), 10);
        assertEquals(1, path.leg);
        assertEquals(57.0501347, path.projection.getLat(), 1e-6);
        MPRouteStep step = route.getLegs().get(0).getSteps().get(0);
        // The first step starts at RECEPTION to within 1e-4 and names its floor.
        assertEquals(RECEPTION.getLat(), step.getStartLocation().getLat(), 1e-4);
        assertFalse(step.getStartFloorName().isEmpty());

        // MPRoutePolyline decodes its points string, and the test fixes three points and two of
        // their coordinates.
        MPLatLng[] decoded = MPJsonParser.parse("{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}", MPRoutePolyline.class)
                .getLatLngs();
        assertEquals(3, decoded.length);
        assertEquals(40.7, decoded[1].getLat(), 1e-6);
        assertEquals(-126.453, decoded[2].getLng(), 1e-6);
    }

    @Test
    public void outdoorRouteThroughGoogle() {
        MPDirectionsService service = new MPDirectionsService();
        service.setTravelMode(MPTravelMode.DRIVING);
        service.addAvoidWayType("tolls");
        service.addExcludeWayType("ferries");
        // The time is one hour ahead, and setIsDeparture(false) makes the request carry it as
        // arrival_time.
        service.setTime(new Date(System.currentTimeMillis() + 3600000));
        service.setIsDeparture(false);
        MPRoute route = route(service, OUTSIDE, FAR_OUTSIDE);
        assertNull(routeError);
        MPRouteStep step = route.getLegs().get(0).getSteps().get(0);
        // The last point of the first step's geometry reaches FAR_OUTSIDE's longitude.
        assertEquals(FAR_OUTSIDE.getLng(), step.getGeometry().get(step.getGeometry().size() - 1).getLng(), 1e-5);
        String request = lastRequest("/maps/api/directions/json");
        // Both way types go out as one avoid parameter, tolls then ferries, joined by a
        // percent-encoded pipe.
        assertTrue(request, request.contains("mode=driving") && request.contains("arrival_time=")
                && request.contains("avoid=tolls%7Cferries"));

        // An answer that does not parse reaches the listener once, as a parse error.
        List<MIError> errors = new ArrayList<>();
        ((DirectionsService) mapControl.getMapProvider().getDirectionsService())
                .testHandleResponse("not a route", 200, (r, e) -> errors.add(e));
        // The unparseable body with status 200 gives exactly one callback, with code 3009.
        assertEquals(1, errors.size());
        assertEquals(3009, errors.get(0).code);
    }

    @Test
    public void mixedRouteFromOutsideToRoom() {
        MPRoute route = route(OUTSIDE, ALPHA, null, null);
        assertNull(routeError);
        List<MPRouteStep> steps = route.getCollapsedSteps();
        // From OUTSIDE to ALPHA, the first step starts at OUTSIDE and the last step ends at ALPHA,
        // inside a building.
        assertEquals(OUTSIDE.getLat(), steps.get(0).getStartLocation().getLat(), 1e-5);
        assertEquals(ALPHA.getLng(), steps.get(steps.size() - 1).getEndLocation().getLng(), 1e-5);
        assertTrue(steps.get(steps.size() - 1).isInsideBuilding());
        // Both Google's distance matrix and the server's own were requested.
        assertNotNull(lastRequest("/maps/api/distancematrix/json"));
        assertNotNull(lastRequest("/demo/api/distancematrix"));
    }

    @Test
    public void googleMatrixThroughMapProvider() {
        AtomicReference<MPDistanceMatrixResponse> result = new AtomicReference<>();
        AtomicReference<MIError> error = new AtomicReference<>();
        // Origins OUTSIDE and RECEPTION to FAR_OUTSIDE, avoiding tolls and stairs and excluding
        // ferries.
        mapControl.getMapProvider().getDistanceMatrixService().getMatrix(Arrays.asList(OUTSIDE, RECEPTION),
                Collections.singletonList(FAR_OUTSIDE), Arrays.asList("tolls", "stairs"), Collections.singletonList("ferries"), true, (r, e) -> {
                    error.set(e);
                    result.set(r);
                });
        SdkTestSupport.waitFor(() -> result.get() != null || error.get() != null, 20000);
        assertNull(error.get());
        assertEquals(2, result.get().getRows().size());
        // The second origin's element is longer than the first's.
        assertTrue(result.get().getRows().get(1).getElements().get(0).getDistance()
                > result.get().getRows().get(0).getElements().get(0).getDistance());
        // Google's avoids go with the request; the indoor way type does not.
        String request = lastRequest("/maps/api/distancematrix/json");
        assertTrue(request, request.contains("avoid=tolls%7Cferries") && !request.contains("stairs"));
    }

    @Test
    public void rendererDrawsSelectedLeg() throws InterruptedException {
        MPRoute route = route(RECEPTION, OFFICE_101, null, null);
        // The asserted centre shows that this padding is on the left: (300 + 1080) / 2 = 690
        // across, and 1920 / 2 = 960 down.
        mapControl.setMapPadding(300, 0, 0, 0);
        MPDirectionsRenderer renderer = new MPDirectionsRenderer(mapControl);
        List<Integer> selected = new ArrayList<>();
        // Each leg index the renderer selects is appended here.
        renderer.setOnLegSelectedListener(selected::add);
        renderer.setRoute(route);
        SdkTestSupport.waitFor(() -> routeMarker("END_MARKER") != null, 10000);
        // The first leg is selected and shown on its floor 0, and the line starts at RECEPTION.
        assertEquals(0, renderer.getSelectedLegFloorIndex());
        assertEquals(0, mapControl.getCurrentFloorIndex());
        assertEquals(RECEPTION.getLng(), routeLine().getPoints().get(0).longitude, 1e-5);
        // The camera fits the leg inside the map padding.
        Point centre = googleMap.getProjection().toScreenLocation(googleMap.getCameraPosition().target);
        assertEquals(690, centre.x, 2);
        assertEquals(960, centre.y, 2);

        // A tap on the end marker steps to the next leg, on its floor.
        Marker end = routeMarker("END_MARKER");
        googleMap.performMarkerClick(end);
        // Waits until the end marker has been replaced and the map has switched to floor 10.
        SdkTestSupport.waitFor(() -> !end.equals(routeMarker("END_MARKER")) && mapControl.getCurrentFloorIndex() == 10, 10000);
        // The listener was told of leg 1 only.
        assertEquals(Collections.singletonList(1), selected);
        assertEquals(10, renderer.getSelectedLegFloorIndex());
        List<LatLng> line = routeLine().getPoints();
        assertEquals(OFFICE_101.getLng(), line.get(line.size() - 1).longitude, 1e-5);

        renderer.clear();
        SdkTestSupport.waitFor(() -> routeLine() == null && routeMarker("START_MARKER") == null, 10000);
        // A route set on another thread and cleared before its floor is chosen leaves the floor as
        // it is.
        Thread setter = new Thread(() -> renderer.setRoute(route));
        setter.start();
        setter.join();
        renderer.clear();
        // Runs posted main-thread work first; floor 10 then shows that no switch to floor 0, where
        // the route's first leg lies, took place.
        ShadowLooper.idleMainLooper();
        assertEquals(10, mapControl.getCurrentFloorIndex());

        // With nearby content the end label names the nearest location (Toilets) instead of the floors.
        renderer.setRoute(route);
        SdkTestSupport.waitFor(() -> routeMarker("END_MARKER") != null, 10000);
        // Width of the end label with floor names, kept to compare against.
        int floorsLabelWidth = routeMarker("END_MARKER").getIcon().getBitmap().getWidth();
        renderer.useContentOfNearbyLocations(new MPContextualInfoSettings.Builder().setMaxDistance(15)
                .setContextualInfoScope(MPContextualInfoSettings.MPContextualInfoScope.NAME).build());
        renderer.setRoute(route);
        // The nearby-content label is checked only by being narrower than the floors label.
        SdkTestSupport.waitFor(() -> routeMarker("END_MARKER") != null
                && routeMarker("END_MARKER").getIcon().getBitmap().getWidth() < floorsLabelWidth, 10000);
    }

    @Test
    public void shortestPathWhenCostDropsInQueue() {
        // S-X 100 m, S-A 10, S-Y 50, A-X 10, X-Y 10: the shortest way to Y is S, A, X, Y (30 m).
        GraphData[] graph = MPJsonParser.parse("[{\"graphId\":\"T\",\"nodeData\":[[0,0,0,0,0],[10,0,0,0,0],[0,10,0,0,0],[10,10,0,0,0]],"
                + "\"edgeData\":[[[0,1],[0,100,0,0]],[[0,2],[0,10,0,0]],[[0,3],[0,50,0,0]],[[2,1],[0,10,0,0]],[[1,3],[0,10,0,0]]],"
                + "\"nodeMapping\":{\"waittime\":[],\"boundary\":[\"\"]},"
                + "\"edgeMapping\":{\"waittime\":[],\"distance\":[],\"highway\":[\"footway\"],\"context\":[\"InsideBuilding\"]}}]", GraphData[].class);
        LocalRouteQuery query = new LocalRouteQuery();
        query.setGraphCollection(new GraphCollection(graph));
        AtomicReference<MPRoute> route = new AtomicReference<>();
        query.setResultListener((r, e) -> route.set(r));
        query.queryRoute(new MPPoint(0, 0, 0), new MPPoint(1e-6, 1e-6, 0), "T");
        SdkTestSupport.waitFor(() -> route.get() != null, 20000);
        // The queue must lower costs already entered: X is first reached at 100 and then at 20
        // through A, and Y drops from 50 to 30 through X.
        assertEquals(30, route.get().getDistance());
    }

    private Marker routeMarker(String tag) {
        // Returns the first marker carrying the tag, or null.
        for (Marker marker : googleMap.getMarkers()) {
            if (tag.equals(marker.getTag())) {
                return marker;
            }
        }
        return null;
    }

    private Polyline routeLine() {
        for (Polyline line : googleMap.getPolylines()) {
            // Returns the first polyline carrying this tag, or null once the route is cleared.
            if (".".equals(line.getTag())) {
                return line;
            }
        }
        return null;
    }

    private String lastRequest(String path) {
        String last = null;
        // Scans every recorded request and keeps the last one whose path matches, since a path may
        // be requested more than once; null if there is none.
        for (String request : server.requests) {
            if (request.startsWith(path)) {
                last = request;
            }
        }
        return last;
    }
}
