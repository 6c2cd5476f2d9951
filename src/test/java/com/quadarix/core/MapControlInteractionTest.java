/*
 * Drives a MapControl over a GoogleMap in a Robolectric activity, against a local replacement
 * server. It simulates marker, info-window and map clicks, then inspects the map's markers,
 * overlays, polygons and camera. setUp loads the solution, builds the activity and takes the
 * MapControl and GoogleMap from SdkTestSupport.createMapControl. Markers and camera moves settle
 * after calls return, so tests wait with waitFor; private helpers find the visible marker tagged
 * with a location id, the visible cluster marker, the visible tile overlay and the set of drawn
 * location ids.
 */
package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;
import com.quadarix.core.models.IInfoWindowAdapter;
import com.quadarix.core.models.MPCameraEvent;
import com.quadarix.core.models.MPCameraEventListener;
import com.quadarix.core.models.MPIMarker;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;
import com.quadarix.core.models.MPMapStyle;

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
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class MapControlInteractionTest {

    private ReplacementServer server;
    private Activity activity;
    private MapControl mapControl;
    /**
     * The GoogleMap the MapControl draws on; tests use it to fake user input and to read back what
     * was drawn.
     */
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkTestSupport.MapHolder holder = SdkTestSupport.createMapControl(activity);
        mapControl = holder.mapControl;
        map = holder.googleMap;
    }

    @After
    public void tearDown() {
        QuadaRix.destroy();
        server.stop();
    }

    @Test
    public void selectLocation() {
        List<MPLocation> selected = new ArrayList<>();
        mapControl.setOnLocationSelectedListener(location -> selected.add(location));
        MPLocation beta = QuadaRix.getLocationById("loc-beta");

        // on the other floor: the floor follows, the camera goes to it and its info window opens
        mapControl.selectLocation(beta, MPSelectionBehavior.DEFAULT);
        // Waits up to 10000 ms because the floor switch, marker creation and info window happen
        // after selectLocation returns.
        SdkTestSupport.waitFor(() -> marker("loc-beta") != null && marker("loc-beta").isInfoWindowShown(), 10000);
        assertEquals(10, mapControl.getCurrentFloorIndex());
        // The listener receives the same instance that getLocationById returned.
        assertSame(beta, selected.get(0));
        assertTrue(inside(beta.getBounds(), map.getCameraPosition().target));

        mapControl.deSelectLocation();
        SdkTestSupport.waitFor(() -> !marker("loc-beta").isInfoWindowShown(), 5000);
        // Deselecting calls the listener again with null, the second entry in selected.
        assertNull(selected.get(1));

        // a click on a marker selects its location; the app's listener sees the click first
        List<String> clicked = new ArrayList<>();
        // The listener records the id and then returns false (add gives true, && false), so the
        // click is not consumed and MapControl goes on to select the location.
        mapControl.setOnMarkerClickListener(marker -> clicked.add(marker.getId()) && false);
        SdkTestSupport.waitFor(() -> marker("loc-printer") != null, 5000);
        map.performMarkerClick(marker("loc-printer"));
        // The third listener call, after beta's selection and the null from deselecting.
        SdkTestSupport.waitFor(() -> selected.size() == 3, 5000);
        assertEquals("loc-printer", selected.get(2).getLocationId());
        // The marker the app's listener sees has the location id as its id.
        assertEquals("loc-printer", clicked.get(0));
        SdkTestSupport.waitFor(() -> marker("loc-printer").isInfoWindowShown(), 5000);

        // the app's info window adapter and info window listeners
        View own = new View(activity);
        mapControl.setInfoWindowAdapter(new IInfoWindowAdapter(activity) {
            public View getInfoWindow(MPIMarker marker) { return own; }
            public View getInfoContents(MPIMarker marker) { return null; }
        });
        // The adapter is installed on the GoogleMap itself: the map's adapter returns the app's
        // view for the printer marker.
        assertSame(own, map.getInfoWindowAdapter().getInfoWindow(marker("loc-printer")));
        List<String> windowClicks = new ArrayList<>();
        mapControl.setOnMarkerInfoWindowClickListener(marker -> windowClicks.add("click " + marker.getId()));
        mapControl.setOnMarkerInfoWindowCloseListener(marker -> windowClicks.add("close " + marker.getId()));
        map.performInfoWindowClick(marker("loc-printer"));
        map.performInfoWindowClose(marker("loc-printer"));
        // The click is reported before the close, in the order they were performed.
        assertEquals("[click loc-printer, close loc-printer]", windowClicks.toString());

        // with info windows off for clicked locations, a click selects without one
        mapControl.showInfoWindowOnClickedLocation(false);
        map.performMarkerClick(marker("loc-office101"));
        // The comparison is by identity, because the listener is handed the same instance
        // getLocationById returns.
        SdkTestSupport.waitFor(() -> selected.get(selected.size() - 1) == QuadaRix.getLocationById("loc-office101"), 5000);
        assertFalse(marker("loc-office101").isInfoWindowShown());
    }

    @Test
    public void goToAndCameraEvents() {
        List<MPCameraEvent> events = new ArrayList<>();
        MPCameraEventListener listener = events::add;
        mapControl.addOnCameraEventListener(listener);

        // a point zooms in on it and its floor follows
        MPLocation printer = QuadaRix.getLocationById("loc-printer");
        mapControl.goTo(printer);
        // Runs pending main-thread work so the camera move has finished before its position is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(printer.getPosition().getLat(), map.getCameraPosition().target.latitude, 1e-7);
        // A point location is shown at zoom 20, and its floor, 10, becomes the current floor.
        assertEquals(20.0, mapControl.getCurrentQuadaRixZoom(), 0.01);
        assertEquals(10, mapControl.getCurrentFloorIndex());
        assertFalse(events.isEmpty());

        // a room fits its bounds
        MPLocation canteen = QuadaRix.getLocationById("loc-canteen");
        mapControl.goTo(canteen);
        // For a room, the camera target falls within its bounds, and floor 0 becomes current.
        assertTrue(inside(canteen.getBounds(), map.getCameraPosition().target));
        assertEquals(0, mapControl.getCurrentFloorIndex());
        SdkTestSupport.waitFor(() -> marker("loc-canteen") != null, 10000);

        mapControl.removeOnCameraEventListener(listener);
        events.clear();
        mapControl.goTo(QuadaRix.getVenues().getDefaultVenue());
        ShadowLooper.idleMainLooper();
        // With the listener removed, the venue camera move adds nothing to the cleared list.
        assertTrue(events.isEmpty());

        mapControl.setMapPadding(10, 20, 30, 40);
        // setMapPadding takes start, top, end, bottom, in the order these getters read back.
        assertEquals(10, mapControl.getMapViewPaddingStart());
        assertEquals(20, mapControl.getMapViewPaddingTop());
        assertEquals(30, mapControl.getMapViewPaddingEnd());
        assertEquals(40, mapControl.getMapViewPaddingBottom());
    }

    @Test
    public void mapClickTellsLocationsAtPoint() {
        List<List<MPLocation>> clicks = new ArrayList<>();
        mapControl.setOnMapClickListener((latLng, locations) -> clicks.add(locations));
        // Clicks the centre of the canteen's bounds; the locations reported there include the
        // canteen and not alpha.
        MPLatLng canteen = QuadaRix.getLocationById("loc-canteen").getBounds().getCenter();
        map.performMapClick(new LatLng(canteen.getLat(), canteen.getLng()));
        SdkTestSupport.waitFor(() -> !clicks.isEmpty(), 5000);
        assertTrue(clicks.get(0).stream().anyMatch(l -> l.getLocationId().equals("loc-canteen")));
        assertTrue(clicks.get(0).stream().noneMatch(l -> l.getLocationId().equals("loc-alpha")));
    }

    @Test
    public void currentVenueAndBuilding() {
        MPVenue venue = QuadaRix.getVenues().getDefaultVenue();
        MPBuilding building = QuadaRix.getBuildings().getBuildings().get(0);
        // Before any change, the default venue and the first building are current.
        assertSame(venue, mapControl.getCurrentVenue());
        assertSame(building, mapControl.getCurrentBuilding());

        List<Object> found = new ArrayList<>();
        mapControl.setOnCurrentVenueChangedListener(found::add);
        mapControl.setOnCurrentBuildingChangedListener(found::add);
        mapControl.selectVenue(null, false);
        mapControl.selectBuilding(null, false);
        // With both cleared, only the later camera move can make the listeners fire.
        assertNull(mapControl.getCurrentBuilding());
        // the camera comes to rest over them again: the listeners hear of both
        mapControl.goTo(building);
        SdkTestSupport.waitFor(() -> found.contains(venue) && found.contains(building), 5000);
        assertSame(venue, mapControl.getCurrentVenue());
        assertSame(building, mapControl.getCurrentBuilding());
    }

    @Test
    public void willUpdateLocationsOnMap() {
        MPLocation coffee = QuadaRix.getLocationById("loc-coffee");
        MPPoint moved = new MPPoint(57.0500200, 9.9200500);
        // The callback runs before locations are drawn and moves each to a fixed point, so the
        // marker ends up there although coffee was re-sent unchanged.
        mapControl.setOnWillUpdateLocationsOnMap(locations -> locations.forEach(l -> l.setPosition(moved)));
        ((MPQuadaRixLocationSource) QuadaRix.getQuadaRixLocationSource()).updateLocations(Collections.singletonList(coffee));
        SdkTestSupport.waitFor(() -> marker("loc-coffee") != null
                && Math.abs(marker("loc-coffee").getPosition().latitude - moved.getLat()) < 1e-7, 10000);
    }

    @Test
    public void filterAndHighlight() {
        // a filter query: only the meeting room of this floor is drawn; the camera goes to it
        AtomicBoolean done = new AtomicBoolean();
        mapControl.setFilter(new MPFilter.Builder().setTypes(Collections.singletonList("MeetingRoom")).build(),
                MPFilterBehavior.DEFAULT, new MPSuccessListener() {
                    public void onSuccess() { done.set(true); }
                    public void onFailure() { }
                });
        // Needs both the success callback and a drawn set of exactly loc-alpha.
        SdkTestSupport.waitFor(() -> done.get() && shown().equals(Collections.singleton("loc-alpha")), 10000);

        // a list of locations
        MPLocation canteen = QuadaRix.getLocationById("loc-canteen");
        MPLocation coffee = QuadaRix.getLocationById("loc-coffee");
        // The list overload returns a boolean, which must be true here.
        assertTrue(mapControl.setFilter(new ArrayList<>(Arrays.asList(canteen, coffee)), MPFilterBehavior.DEFAULT));
        SdkTestSupport.waitFor(() -> shown().equals(new TreeSet<>(Arrays.asList("loc-canteen", "loc-coffee"))), 10000);

        mapControl.clearFilter();
        mapControl.goTo(QuadaRix.getVenues().getDefaultVenue());
        // With the filter cleared and the whole venue in view, ten locations are drawn.
        SdkTestSupport.waitFor(() -> shown().size() == 10, 10000);

        // highlighted locations are drawn and the camera fits them
        mapControl.setHighlight(Collections.singletonList(coffee), new MPHighlightBehavior.Builder().setMoveCamera(true).build());
        // Highlighting with setMoveCamera(true) brings the camera target to the coffee point's
        // latitude.
        SdkTestSupport.waitFor(() -> Math.abs(map.getCameraPosition().target.latitude - coffee.getPosition().getLat()) < 1e-6, 5000);
        assertEquals(3, coffee.getState());
        mapControl.clearHighlight();
        assertEquals(1, coffee.getState());
        SdkTestSupport.waitFor(() -> shown().contains("loc-coffee"), 10000);
    }

    @Test
    public void mapStyleAndFloorTiles() {
        // the current floor's tiles come from the replacement onto a tile overlay, fading in
        SdkTestSupport.waitFor(() -> shownOverlay() != null, 5000);
        TileOverlay ground = shownOverlay();
        assertTrue(ground.getFadeIn());
        MPLatLng venue = QuadaRix.getVenues().getDefaultVenue().getPosition().getLatLng();
        // Web Mercator tile indices at zoom 19 (2^19 tiles per side) for the venue's position, so
        // the overlay is asked for the tile under the venue.
        int x = (int) Math.floor((venue.getLng() + 180) / 360 * (1 << 19));
        double lat = Math.toRadians(venue.getLat());
        int y = (int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * (1 << 19));
        assertNotNull(ground.getTile(x, y, 19));
        // The request path names style folder default, floor l0, zoom 19 and the computed x and y,
        // which shows the overlay fetches tiles from the server.
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("/tiles/demo/1/default/l0/z19/x" + x + "/y" + y)));

        // another floor shows its own overlay
        mapControl.selectFloor(10);
        SdkTestSupport.waitFor(() -> shownOverlay() != null && shownOverlay() != ground, 5000);
        // Switching floor hides the floor-0 overlay as well as showing the new one.
        assertFalse(ground.isVisible());

        // another style of the venue replaces the overlays; one the venue lacks is ignored
        assertEquals("default", mapControl.getMapStyle().getFolder());
        MPMapStyle dark = QuadaRix.getVenues().getDefaultVenue().getMapStyles().get(1);
        mapControl.setMapStyle(dark);
        // Exactly one tile overlay remains after the style change, so the earlier overlays are
        // removed, not just hidden.
        SdkTestSupport.waitFor(() -> map.getTileOverlays().size() == 1 && shownOverlay() != null, 5000);
        assertSame(dark, mapControl.getMapStyle());
        // Fetching a tile puts a request in the server log, which must name the dark folder and
        // floor 10.
        shownOverlay().getTile(x, y, 19);
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("/tiles/demo/1/dark/l10/z19/")));
        // The venue has no "other" style, so the style stays dark.
        mapControl.setMapStyle(new MPMapStyle("other", "Other"));
        assertSame(dark, mapControl.getMapStyle());
    }

    @Test
    public void floorPlansAnd2DModels() {
        // the floor plan of the floor (FLOORPLAN rule over the floor's derived geometry) and the
        // 2D models of the facilities' rule are drawn
        SdkTestSupport.waitFor(() -> map.getPolygons().stream().anyMatch(p -> p.isVisible() && p.getFillColor() == 0xFFF2F2F2), 10000);
        SdkTestSupport.waitFor(() -> map.getGroundOverlays().stream().filter(GroundOverlay::isVisible).count() == 2, 10000);
    }

    @Test
    public void clusters() {
        Bitmap clusterIcon = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        mapControl.setClusterIconAdapter(locations -> clusterIcon);
        List<List<MPLocation>> clicked = new ArrayList<>();
        mapControl.setOnLocationClusterClickListener((center, locations) -> clicked.add(locations));
        // Clustering is enabled after the adapter and listener are set, then the camera is placed
        // at zoom 16 over the venue.
        QuadaRix.getSolution().getConfig().setEnableClustering(true);
        MPLatLng venue = QuadaRix.getVenues().getDefaultVenue().getPosition().getLatLng();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(venue.getLat(), venue.getLng()), 16f));

        // at zoom 16 the two rooms overlap on screen: one marker with the adapter's icon stands
        // for both and they are not drawn on their own
        SdkTestSupport.waitFor(() -> clusterMarker() != null && !shown().contains("loc-canteen"), 10000);
        // The cluster marker shows the adapter's own bitmap instance.
        assertSame(clusterIcon, clusterMarker().getIcon().getBitmap());
        map.performMarkerClick(clusterMarker());
        // clicked.add returns true, so that listener consumes the click; the next one returns
        // false, which leaves MapControl to zoom in.
        assertEquals(1, clicked.size());
        assertEquals(new TreeSet<>(Arrays.asList("loc-reception", "loc-canteen")),
                clicked.get(0).stream().map(MPLocation::getLocationId).collect(Collectors.toSet()));

        // a click the app leaves alone zooms to the cluster's bounds
        mapControl.setOnLocationClusterClickListener((center, locations) -> false);
        map.performMarkerClick(clusterMarker());
        SdkTestSupport.waitFor(() -> map.getCameraPosition().zoom > 16f, 5000);
    }

    private Marker clusterMarker() {
        // Cluster markers are found by their tag's string form containing LocationCluster, while
        // location markers carry the location id as their tag.
        return map.getMarkers().stream().filter(m -> m.isVisible() && String.valueOf(m.getTag()).contains("LocationCluster"))
                .findFirst().orElse(null);
    }

    private TileOverlay shownOverlay() {
        return map.getTileOverlays().stream().filter(TileOverlay::isVisible).findFirst().orElse(null);
    }

    private Set<String> shown() {
        return SdkTestSupport.shownLocationIds(map);
    }

    private Marker marker(String locationId) {
        for (Marker marker : map.getMarkers()) {
            // Invisible markers are skipped, so a location whose marker is hidden counts as
            // absent.
            if (marker.isVisible() && locationId.equals(marker.getTag())) {
                return marker;
            }
        }
        return null;
    }

    private static boolean inside(MPLatLngBounds bounds, LatLng point) {
        MPLatLng sw = bounds.getSouthWest();
        MPLatLng ne = bounds.getNorthEast();
        // All four edges are inclusive.
        return point.latitude >= sw.getLat() && point.latitude <= ne.getLat()
                && point.longitude >= sw.getLng() && point.longitude <= ne.getLng();
    }
}
