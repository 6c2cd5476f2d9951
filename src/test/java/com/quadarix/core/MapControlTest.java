/*
 * Robolectric tests of MapControl on the sample content served by the local test server. Each test
 * builds a map through SdkTestSupport and then polls the GoogleMap's markers, polygons, ground
 * overlays and views until the expected drawing appears. setUp starts the server and loads the SDK
 * before any activity exists. tearDown destroys the SDK before stopping the server, so each test
 * starts from a new load. The two floor sets are compared with the tags of the markers the map
 * shows. SdkTestSupport.waitFor fails a test that does not reach its state in time.
 */
package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.quadarix.core.models.MPCameraEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class MapControlTest {

    /**
     * Marker tags expected while floor index 0 is shown: the venue, building and floor markers
     * plus the ground floor's locations. They are compared by Set.equals with shownLocationIds, so
     * one extra or missing tag keeps a wait from ending.
     */
    private static final TreeSet<String> GROUND_FLOOR = new TreeSet<>(Arrays.asList("venue-demo", "bld-demo",
            "floor-demo-0", "loc-reception", "loc-alpha", "loc-canteen", "loc-lobby", "loc-entrance", "loc-coffee",
            "loc-toilets"));

    // the server room is restricted to the staff role, which no user role here has
    private static final TreeSet<String> FIRST_FLOOR = new TreeSet<>(Arrays.asList("venue-demo", "bld-demo",
            "floor-demo-10", "loc-office101", "loc-beta", "loc-quietzone", "loc-printer"));

    /**
     * Started in setUp and stopped in tearDown for each test; its requests list records the paths
     * asked for, which ruleIconsAndModels checks.
     */
    private ReplacementServer server;
    /**
     * Built through setup(), so the activity has been taken through its start-up callbacks and can
     * host the MapView.
     */
    private Activity activity;

    /**
     * The server must be up before load, because load fetches from it, and load must reach ready
     * before createMapControl, which reads the default venue.
     */
    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        // load returns the error its ready listener got, so null means the SDK became ready.
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The SDK is destroyed first and the server stopped last; the next test loads again in its
        // own setUp.
        QuadaRix.destroy();
        server.stop();
    }

    @Test
    public void createDrawsCurrentFloor() {
        GoogleMap map = SdkTestSupport.createMapControl(activity).googleMap;
        // createMapControl only waited for some markers; this waits for exactly the ground floor's
        // set, idling the main looper for up to 10 s.
        SdkTestSupport.waitFor(() -> SdkTestSupport.shownLocationIds(map).equals(GROUND_FLOOR), 10000);
        for (Marker marker : map.getMarkers()) {
            assertNotNull(marker.getIcon());
        }
        // five rooms, two areas, the floor plan and the building outline (red, 2 px), already on
        // the first floor drawn
        SdkTestSupport.waitFor(() -> map.getPolygons().stream().filter(Polygon::isVisible).count() == 9, 10000);
        // anyMatch needs only one visible polygon with this stroke, so other polygons may be drawn
        // in other colors.
        assertTrue(map.getPolygons().stream().anyMatch(p -> p.isVisible()
                && p.getStrokeColor() == 0xFFFF0000 && p.getStrokeWidth() == 2f));
        // The builder got no options here, yet the map still ends up with a style set.
        assertNotNull(map.getMapStyle());
    }

    @Test
    public void ruleIconsAndModels() {
        SdkTestSupport.MapHolder holder = SdkTestSupport.createMapControl(activity);
        GoogleMap map = holder.googleMap;
        // the rules' icons are fetched (their pixels differ by type: MapLabelTest) at the rules' size
        SdkTestSupport.waitFor(() -> map.getMarkers().stream().filter(m -> "loc-alpha".equals(m.getTag()))
                .allMatch(m -> m.getIcon().getBitmap().getHeight() == 24), 10000);
        // The server records each request path; both rule images must have been asked for.
        assertTrue(server.requests.contains("/images/room.png"));
        assertTrue(server.requests.contains("/images/meetingroom.png"));

        // a Facility's 2D model has its image and its size in meters, on its own floor only, from
        // its zoom
        SdkTestSupport.waitFor(() -> visibleModels(map).equals(Arrays.asList("loc-coffee", "loc-toilets")), 10000);
        // Every overlay the map holds, visible or not, must be 2 by 1 and carry an image other
        // than IconFactory's default bitmap.
        for (GroundOverlay overlay : map.getGroundOverlays()) {
            assertEquals(2f, overlay.getWidth(), 0f);
            assertEquals(1f, overlay.getHeight(), 0f);
            assertFalse(overlay.getImage().getBitmap().sameAs(IconFactory.getInstance().getDefaultBitmap()));
        }
        // On floor index 10 the ground-floor models are hidden and only the printer's is shown.
        holder.mapControl.selectFloor(10);
        SdkTestSupport.waitFor(() -> visibleModels(map).equals(Arrays.asList("loc-printer")), 10000);
        holder.mapControl.selectFloor(0);
        // A count of two is enough here, since which tags floor 0 shows was checked above.
        SdkTestSupport.waitFor(() -> visibleModels(map).size() == 2, 10000);
        // Zoom 17 and then 19: models show only above zoom 18, so the expected count goes 0 and
        // then 2.
        for (float zoom : new float[]{17f, 19f}) {
            // The camera keeps its target, so only the zoom changes.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, zoom));
            SdkTestSupport.waitFor(() -> visibleModels(map).size() == (zoom > 18 ? 2 : 0), 10000);
        }
        // zooming out and in again leaves no copies behind, also after later renders
        long settled = System.currentTimeMillis() + 1000;
        // Used as a one-second pause that keeps idling the main looper, so that any later render
        // has run before the checks.
        SdkTestSupport.waitFor(() -> System.currentTimeMillis() > settled, 5000);
        assertEquals(Arrays.asList("loc-coffee", "loc-toilets"), visibleModels(map));
        // Three overlays in all while two are visible: a hidden one is kept rather than removed,
        // and a copy left by the zoom cycle would raise the count.
        assertEquals(3, map.getGroundOverlays().size());
    }

    /**
     * Tags of the visible ground overlays, sorted by their string form so the result can be
     * compared with a fixed list; a null tag sorts as "null".
     */
    private static List<Object> visibleModels(GoogleMap map) {
        return map.getGroundOverlays().stream().filter(GroundOverlay::isVisible).map(GroundOverlay::getTag)
                .sorted(Comparator.comparing(String::valueOf)).collect(Collectors.toList());
    }

    @Test
    public void floorsAndFloorSelector() {
        SdkTestSupport.MapHolder holder = SdkTestSupport.createMapControl(activity);
        MapControl mapControl = holder.mapControl;
        List<Integer> updates = new ArrayList<>();
        // Collects every floor index the floor-update listener reports.
        mapControl.addOnFloorUpdateListener((building, floor) -> updates.add(floor));

        mapControl.selectFloor(10);
        SdkTestSupport.waitFor(() -> SdkTestSupport.shownLocationIds(holder.googleMap).equals(FIRST_FLOOR), 10000);
        assertEquals(10, mapControl.getCurrentFloorIndex());
        assertEquals(10, mapControl.getCurrentBuildingFloor().getFloorIndex());
        // contains rather than equals, so other floor updates reported along the way are allowed.
        assertTrue(updates.contains(10));

        // the default selector is on the map with a button per floor; a tap on one selects it
        MPDefaultFloorSelector selector = findView(holder.mapView, MPDefaultFloorSelector.class);
        assertNotNull(selector);
        assertEquals(View.VISIBLE, selector.getVisibility());
        // One child per floor of the building, which has floor indices 0 and 10.
        assertEquals(2, selector.getChildCount());
        // The buttons are tagged with their floor index as an Integer, so findViewWithTag(0) finds
        // the ground-floor button.
        selector.findViewWithTag(0).performClick();
        SdkTestSupport.waitFor(() -> SdkTestSupport.shownLocationIds(holder.googleMap).equals(GROUND_FLOOR), 10000);
        assertEquals(0, mapControl.getCurrentFloorIndex());

        // The selector's visibility is changed once the main looper runs, so the looper is idled
        // before the checks.
        mapControl.hideFloorSelector(true);
        ShadowLooper.idleMainLooper();
        assertTrue(mapControl.isFloorSelectorHidden());
        assertEquals(View.GONE, selector.getVisibility());

        // an app's own selector replaces the default one, gets the floors and its pick selects
        List<MPFloor> listed = new ArrayList<>();
        List<FloorSelectedListener> picks = new ArrayList<>();
        // A minimal app selector: getView returns null, and only the listener it is handed and the
        // floor list it gets are kept for the checks.
        mapControl.setFloorSelector(new MPFloorSelectorInterface() {
            public View getView() { return null; }
            public void setOnFloorSelectionChangedListener(FloorSelectedListener listener) { picks.add(listener); }
            public void setList(List<MPFloor> floors) { listed.clear(); listed.addAll(floors); }
            public void show(boolean show) { }
            public void setSelectedFloorByZIndex(int floorIndex) { }
            public void zoomLevelChanged(float zoomLevel) { }
        });
        // Setting a custom selector detached the default one from its parent view.
        assertNull(selector.getParent());
        // setList received both floors of the building.
        assertEquals(2, listed.size());
        // Calls the captured listener as a pick in the app's selector would; choosing floor 10
        // must draw the first floor.
        picks.get(0).onFloorSelected(mapControl.getCurrentBuilding().getFloorByIndex(10));
        SdkTestSupport.waitFor(() -> SdkTestSupport.shownLocationIds(holder.googleMap).equals(FIRST_FLOOR), 10000);
    }

    /**
     * Runs the lifecycle callbacks in a host-like order, with a stop and a restart, then checks
     * that the map still renders and that destroy clears it.
     */
    @Test
    public void lifecycleAndDestroy() {
        SdkTestSupport.MapHolder holder = SdkTestSupport.createMapControl(activity);
        MapControl mapControl = holder.mapControl;
        mapControl.onStart();
        mapControl.onResume();
        mapControl.onSaveInstanceState(new Bundle());
        mapControl.onPause();
        mapControl.onStop();
        mapControl.onLowMemory();
        mapControl.onStart();
        mapControl.refresh();
        mapControl.selectFloor(10);
        SdkTestSupport.waitFor(() -> SdkTestSupport.shownLocationIds(holder.googleMap).equals(FIRST_FLOOR), 10000);

        // destroy empties the map, ends the render loop and lets a new MapControl be made
        mapControl.onDestroy();
        // Idling lets the main-thread removals of markers and polygons run before the map is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(holder.googleMap.getMarkers().isEmpty());
        assertTrue(holder.googleMap.getPolygons().isEmpty());
        // Polls the stacks of all live threads until no frame is in a method named refreshLoop,
        // that is, until the render loop has returned.
        SdkTestSupport.waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack ->
                Arrays.stream(stack).anyMatch(f -> f.getMethodName().equals("refreshLoop"))), 5000);
        // A second create on the same activity must draw markers again.
        assertFalse(SdkTestSupport.createMapControl(activity).googleMap.getMarkers().isEmpty());
    }

    @Test
    public void watermarkAndDefaultInfoWindow() {
        SdkTestSupport.MapHolder holder = SdkTestSupport.createMapControl(activity);
        // The watermark view is added later than readiness, so its lookup is polled.
        SdkTestSupport.waitFor(() -> holder.mapView.findViewById(R.id.mp_watermark) != null, 5000);
        ImageView watermark = holder.mapView.findViewById(R.id.mp_watermark);
        assertNotNull(watermark.getDrawable());

        Marker canteen = holder.googleMap.getMarkers().stream()
                .filter(m -> "loc-canteen".equals(m.getTag())).findFirst().get();
        // The default info window adapter builds a view whose title field holds the location's
        // name.
        View window = holder.googleMap.getInfoWindowAdapter().getInfoWindow(canteen);
        assertEquals("Canteen", ((TextView) window.findViewById(R.id.info_title)).getText().toString());
    }

    @Test
    public void tileFadeInOffAndMapFont() {
        // The builder options turn tile fade-in off and set a map font with no color or halo.
        GoogleMap map = SdkTestSupport.createMapControl(activity,
                builder -> builder.setTileFadeInEnabled(false).setMapFont(Typeface.MONOSPACE)).googleMap;
        assertNotNull(map.getMapStyle());
        SdkTestSupport.waitFor(() -> !map.getTileOverlays().isEmpty(), 5000);
        // The first tile overlay carries the builder's fade-in setting.
        assertFalse(map.getTileOverlays().get(0).getFadeIn());
        // a font set alone, without color and halo, is the labels' font
        assertSame(Typeface.MONOSPACE, MPViewModel.sTypeface);
        // sTypeface is static and outlives this test, so it is set back to the default font for
        // later tests in the same process.
        MPViewModel.sTypeface = Typeface.DEFAULT;
    }

    /**
     * With selectLocation as the first action, the camera is never moved to the venue; the
     * selection alone must switch to the location's floor, 10, and show its marker with the info
     * window open.
     */
    @Test
    public void selectLocationAsFirstActionKeepsItsFloor() {
        // Looked up before create; the SDK was already loaded in setUp.
        MPLocation beta = QuadaRix.getLocationById("loc-beta");
        SdkTestSupport.MapHolder holder = SdkTestSupport.createMapControl(activity, builder -> { },
                mapControl -> mapControl.selectLocation(beta, MPSelectionBehavior.DEFAULT));
        SdkTestSupport.waitFor(() -> holder.googleMap.getMarkers().stream()
                .anyMatch(m -> "loc-beta".equals(m.getTag()) && m.isVisible() && m.isInfoWindowShown()), 10000);
        assertEquals(10, holder.mapControl.getCurrentFloorIndex());
    }

    /**
     * A goTo called inside onMapControlReady must set the current venue and building and reach a
     * camera listener added just before it.
     */
    @Test
    public void goToInsideOnMapControlReadyIsHeard() {
        List<MPCameraEvent> events = new ArrayList<>();
        SdkTestSupport.MapHolder holder = SdkTestSupport.createMapControl(activity, builder -> { }, mapControl -> {
            // The listener is added before goTo, so the move-started event cannot be missed.
            mapControl.addOnCameraEventListener(events::add);
            mapControl.goTo(QuadaRix.getVenues().getDefaultVenue());
        });
        SdkTestSupport.waitFor(() -> holder.mapControl.getCurrentVenue() != null
                && holder.mapControl.getCurrentBuilding() != null
                && events.contains(MPCameraEvent.MOVE_STARTED_DEVELOPER_ANIMATION), 10000);
    }

    /**
     * Depth-first search of the view tree: it returns the view itself if it matches, else the
     * first match among its descendants in child order, else null.
     */
    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
