/*
 * Exercises the location API end to end against a local replacement server. It covers asynchronous
 * text and filter search, lookups by id and external id, app-supplied location sources, resync of
 * the built-in source, reverse geocoding, and reading and building MPLocation. setUp starts the
 * server and removes any cached data set, and each test calls SdkTestSupport.load itself and
 * expects null before it uses the API. Callbacks arrive on SDK threads, so results are gathered in
 * AtomicReference or copy-on-write lists, and waitFor polls until they appear.
 */
package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.quadarix.core.models.MPGeoCodeResult;
import com.quadarix.core.models.MPLatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class LocationsTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        // Removing the cached data set makes each test's load fetch from the server, which the
        // resync test relies on after it swaps the server's data.
        SdkTestSupport.removeCachedDataSet();
    }

    @After
    public void tearDown() {
        QuadaRix.destroy();
        server.stop();
    }

    /** The ids getLocationsAsync hands the listener, in order. */
    private static List<String> find(MPQuery query, MPFilter filter) {
        AtomicReference<List<MPLocation>> result = new AtomicReference<>();
        QuadaRix.getLocationsAsync(query, filter, (locations, error) -> {
            // If error is non-null, this assertion throws on the callback's thread before result
            // is set, so the wait runs out instead.
            assertNull(error);
            result.set(locations);
        });
        SdkTestSupport.waitFor(() -> result.get() != null, 5000);
        // ids keeps the listener's order, so callers check order unless they wrap the result in
        // sorted.
        return ids(result.get());
    }

    private static List<String> ids(List<MPLocation> locations) {
        List<String> ids = new ArrayList<>();
        for (MPLocation location : locations) {
            ids.add(location.getLocationId());
        }
        return ids;
    }

    private static List<String> sorted(List<String> ids) {
        // Sorts a copy, which callers use where membership matters and the ranking of results is
        // not pinned down.
        List<String> copy = new ArrayList<>(ids);
        Collections.sort(copy);
        return copy;
    }

    private static MPQuery text(String text) {
        return new MPQuery.Builder().setQuery(text).build();
    }

    @Test
    public void getLocationsAsyncFindsByText() {
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        assertEquals(Arrays.asList("loc-alpha"), find(text("alpha"), null));
    }

    @Test
    public void queryAndFilterRules() {
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        // Null query and filter mean everything: the 12 locations plus venue, building and floors.
        assertEquals(QuadaRix.getLocations().size(), find(null, null).size());
        // Text meets category names, external ids, and every word must be found.
        assertEquals(Arrays.asList("loc-alpha", "loc-beta"), sorted(find(text("meeting"), null)));
        // R10.02 is loc-beta's external id, as the lookup in lookupsByIdAndExternalId also shows.
        assertEquals(Arrays.asList("loc-beta"), find(text("R10.02"), null));
        // No single location carries both words, so all-words matching returns an empty list.
        assertEquals(Collections.emptyList(), find(text("meeting canteen"), null));
        // Types (as the solution spells them), categories and floor narrow; they combine.
        assertEquals(Arrays.asList("loc-beta"), find(null, new MPFilter.Builder()
                .setTypes(Arrays.asList("MeetingRoom")).setFloorIndex(10).build()));
        assertEquals(Arrays.asList("loc-canteen", "loc-coffee"), sorted(find(null, new MPFilter.Builder()
                .setCategories(Arrays.asList("food")).build())));
        // A map extent keeps what meets it; near orders by distance, then skip and take page.
        MPLatLng canteen = new MPLatLng(57.0502111, 9.9202808);
        // A zero-size extent at the canteen's point on floor 0 keeps the canteen and leaves
        // loc-alpha out.
        List<String> inExtent = find(null, new MPFilter.Builder().setFloorIndex(0)
                .setMapExtend(new MPMapExtend(canteen, canteen)).build());
        assertTrue(inExtent.contains("loc-canteen"));
        assertFalse(inExtent.contains("loc-alpha"));
        List<String> near = find(new MPQuery.Builder().setNear(new MPPoint(canteen)).build(),
                new MPFilter.Builder().setTypes(Arrays.asList("Room", "Facility")).setFloorIndex(0).build());
        // The four floor-0 Room and Facility locations come back ordered by distance from the
        // canteen point, nearest first.
        assertEquals(Arrays.asList("loc-canteen", "loc-coffee", "loc-reception", "loc-toilets"), near);
        // Skip 1 and take 2 on the same query give elements 1 and 2 of the full ordering
        // (loc-coffee, loc-reception), so paging applies after the distance sort.
        assertEquals(near.subList(1, 3), find(new MPQuery.Builder().setNear(new MPPoint(canteen)).build(),
                new MPFilter.Builder().setTypes(Arrays.asList("Room", "Facility")).setFloorIndex(0)
                        .setSkip(1).setTake(2).build()));
    }

    @Test
    public void lookupsByIdAndExternalId() {
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        assertTrue(ids(QuadaRix.getLocations()).containsAll(Arrays.asList("loc-alpha", "loc-printer", "bld-demo")));
        assertEquals("Meeting room Alpha", QuadaRix.getLocationById("loc-alpha").getName());
        // An unknown id gives null rather than an exception.
        assertNull(QuadaRix.getLocationById("no-such-id"));
        // The external id "none" matches nothing and is left out of the list instead of appearing
        // as a null entry.
        assertEquals(Arrays.asList("loc-alpha", "loc-beta"),
                ids(QuadaRix.getLocationsByExternalIds(Arrays.asList("R0.02", "R10.02", "none"))));
    }

    /** An app's own location source: reports what the test hands it, as an app's source does. */
    private static final class AppSource implements MPLocationSource {
        /**
         * Copy-on-write lists let the SDK read locations and observers on its threads while the
         * test changes them.
         */
        final List<MPLocation> locations = new CopyOnWriteArrayList<>();
        final List<MPLocationsObserver> observers = new CopyOnWriteArrayList<>();
        MPLocationSourceStatus status = MPLocationSourceStatus.NOT_INITIALIZED;

        @Override public List<MPLocation> getLocations() { return locations; }
        @Override public void addLocationsObserver(MPLocationsObserver observer) { observers.add(observer); }
        @Override public void removeLocationsObserver(MPLocationsObserver observer) { observers.remove(observer); }
        @Override public MPLocationSourceStatus getStatus() { return status; }
        /**
         * The fixed id 42 is how the status listener in appLocationSourceIsFollowed picks out this
         * source's events.
         */
        @Override public int getSourceId() { return 42; }
        @Override public void clearCache() { }
        @Override public void terminate() { }

        void setStatus(MPLocationSourceStatus newStatus) {
            // The status is stored before observers are told, so an observer that calls getStatus
            // sees the new value.
            status = newStatus;
            for (MPLocationsObserver observer : observers) {
                observer.onStatusChanged(newStatus, this);
            }
        }

        void update(MPLocation location) {
            // Any entry with the same id is replaced, so an update never leaves two entries for
            // one id; observers receive only the changed location.
            locations.removeIf(l -> l.getLocationId().equals(location.getLocationId()));
            locations.add(location);
            for (MPLocationsObserver observer : observers) {
                observer.onLocationsUpdated(Collections.singletonList(location), this);
            }
        }

        void delete(MPLocation location) {
            // Removes the entry equal to the given instance, then reports that location as
            // deleted.
            locations.remove(location);
            for (MPLocationsObserver observer : observers) {
                observer.onLocationsDeleted(Collections.singletonList(location), this);
            }
        }
    }

    /** The ids the map is given for floor 0 around a point, read on the location thread as the map does. */
    private static List<String> onMap(double lat, double lng) {
        AtomicReference<List<String>> result = new AtomicReference<>();
        // The box reaches 0.00001 degrees each way from the point, so only locations at or very
        // near it meet the viewport.
        MPLatLng sw = new MPLatLng(lat - 0.00001, lng - 0.00001);
        MPLatLng ne = new MPLatLng(lat + 0.00001, lng + 0.00001);
        ThreadPools.postLocation(() -> result.set(ids(QuadaRix.getInstance().getLocationService()
                .getLocationsInViewport(new MPMapExtend(sw, ne), 0, false))));
        SdkTestSupport.waitFor(() -> result.get() != null, 5000);
        return result.get();
    }

    @Test
    public void appLocationSourceIsFollowed() {
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        List<MPLocationSourceStatus> statuses = new CopyOnWriteArrayList<>();
        QuadaRix.addLocationSourceOnStatusChangedListener((status, sourceId) -> {
            if (sourceId == 42) {
                statuses.add(status);
            }
        });
        AppSource source = new AppSource();
        source.locations.add(new MPLocation.Builder("app-kiosk").setName("Kiosk").setPosition(57.0503, 9.9202)
                .setFloorIndex(0).setBuilding("DEMOHQ").setVenue("DEMOVENUE").setType("Facility").build());
        QuadaRix.addLocationSources(Collections.singletonList(source), null);
        // Waits until the SDK has added its observer, since searching before the source is
        // followed would not exercise it.
        SdkTestSupport.waitFor(() -> !source.observers.isEmpty(), 5000);
        assertEquals(Arrays.asList("app-kiosk"), find(text("kiosk"), null));
        // Adding the app source does not hide the built-in data: loc-alpha is still found.
        assertTrue(find(text("alpha"), null).contains("loc-alpha"));

        // The status change reaches the listener registered above through the observer; only
        // events for source id 42 are recorded.
        source.setStatus(MPLocationSourceStatus.AVAILABLE);
        SdkTestSupport.waitFor(() -> statuses.contains(MPLocationSourceStatus.AVAILABLE), 5000);

        // The update copies the stored kiosk through the Builder, renames it and moves it; search
        // and the viewport both follow, and the old name stops matching.
        source.update(new MPLocation.Builder(QuadaRix.getLocationById("app-kiosk")).setName("Newsstand")
                .setPosition(57.0504, 9.9202).build());
        assertEquals(Arrays.asList("app-kiosk"), find(text("newsstand"), null));
        assertEquals(Collections.emptyList(), find(text("kiosk"), null));
        assertTrue(onMap(57.0504, 9.9202).contains("app-kiosk"));

        // Deletion takes the kiosk out of search, the map viewport and id lookup alike.
        source.delete(QuadaRix.getLocationById("app-kiosk"));
        assertEquals(Collections.emptyList(), find(text("newsstand"), null));
        assertFalse(onMap(57.0504, 9.9202).contains("app-kiosk"));
        assertNull(QuadaRix.getLocationById("app-kiosk"));
    }

    @Test
    public void removedLocationSourceIsNoLongerFollowed() {
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        AppSource source = new AppSource();
        QuadaRix.addLocationSources(Collections.singletonList(source), null);
        SdkTestSupport.waitFor(() -> !source.observers.isEmpty(), 5000);
        // After removal, the update below still notifies any observers left in the source's list;
        // the asserts require that the SDK does not index the kiosk.
        QuadaRix.removeLocationSources(Collections.singletonList(source), null);

        source.update(new MPLocation.Builder("app-kiosk").setName("Kiosk").setPosition(57.0503, 9.9202)
                .setFloorIndex(0).setBuilding("DEMOHQ").setVenue("DEMOVENUE").setType("Facility").build());
        assertEquals(Collections.emptyList(), find(text("kiosk"), null));
        assertNull(QuadaRix.getLocationById("app-kiosk"));
    }

    @Test
    public void builtInSourceAppliesChangesOnResync() throws Exception {
        // Copies the stub demo data into a temp directory so the test can edit locations.json
        // without touching the stubs.
        File data = Files.createTempDirectory("locations").toFile();
        File demo = new File(data, "demo");
        assertTrue(demo.mkdir());
        for (File file : new File("stubs/server/data/demo").listFiles()) {
            Files.copy(file.toPath(), new File(demo, file.getName()).toPath());
        }
        int port = server.port();
        server.stop();
        // Restarts the server on the same port over the copied data, before the SDK loads
        // anything.
        server = ReplacementServer.start(port, data).pointSdkHere();
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        MPLocationSource source = QuadaRix.getQuadaRixLocationSource();
        assertEquals(MPLocationSourceStatus.AVAILABLE, source.getStatus());
        assertTrue(ids(source.getLocations()).contains("loc-printer"));

        File locations = new File(demo, "locations.json");
        JsonArray list = JsonParser.parseString(new String(Files.readAllBytes(locations.toPath()),
                StandardCharsets.UTF_8)).getAsJsonArray();
        list.remove(list.size() - 1); // loc-printer
        // Renaming alpha to Omega gives the resync a visible change to detect alongside the
        // removal.
        String json = list.toString().replace("Meeting room Alpha", "Meeting room Omega");
        Files.write(locations.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // A modified time 60000 ms ahead of now marks the edited file as newer than the data
        // already loaded.
        assertTrue(locations.setLastModified(System.currentTimeMillis() + 60000));
        AtomicReference<Boolean> synced = new AtomicReference<>(false);
        // synchronizeContent must report that it started; the callback sets synced whether or not
        // an error is passed, and the test waits up to 10000 ms for it.
        assertTrue(QuadaRix.synchronizeContent(error -> synced.set(true)));
        SdkTestSupport.waitFor(synced::get, 10000);

        // After the resync the renamed alpha is found by its new name, and the printer is gone
        // from id lookup and from the built-in source's own list.
        assertEquals(Arrays.asList("loc-alpha"), find(text("omega"), null));
        assertNull(QuadaRix.getLocationById("loc-printer"));
        assertFalse(ids(source.getLocations()).contains("loc-printer"));
    }

    @Test
    public void reverseGeoCodeFindsWhatIsAtAPoint() {
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        AtomicReference<MPGeoCodeResult> result = new AtomicReference<>();
        QuadaRix.reverseGeoCode(new MPPoint(57.0500584, 9.9201652, 0), result::set);
        SdkTestSupport.waitFor(() -> result.get() != null, 5000);
        // The result holds exactly one entry of each kind: the room at the point, and the
        // building, floor and venue around it.
        assertEquals(Arrays.asList("loc-reception"), ids(result.get().getRooms()));
        assertEquals(Arrays.asList("bld-demo"), ids(result.get().getBuildings()));
        assertEquals(Arrays.asList("floor-demo-0"), ids(result.get().getFloors()));
        assertEquals(Arrays.asList("venue-demo"), ids(result.get().getVenues()));
    }

    @Test
    public void locationIsReadAndBuilt() {
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        MPLocation alpha = QuadaRix.getLocationById("loc-alpha");
        assertEquals("Meeting room Alpha", alpha.getName());
        assertEquals(57.0500584, alpha.getPosition().getLat(), 1e-9);  // the anchor
        assertEquals(9.9204955, alpha.getPosition().getLng(), 1e-9);
        assertEquals(57.05, alpha.getBounds().getSouthWest().getLat(), 1e-9);  // the polygon's
        assertEquals(9.9206606, alpha.getBounds().getNorthEast().getLng(), 1e-9);
        assertEquals(0, alpha.getFloorIndex());
        assertEquals("DEMOHQ", alpha.getBuildingName());
        assertEquals("DEMOVENUE", alpha.getVenue());
        assertEquals("MeetingRoom", alpha.getType());
        // The MeetingRoom type maps to base type ROOM.
        assertEquals(MPLocationBaseType.ROOM, alpha.getBaseType());
        assertEquals(Arrays.asList("meeting"), Arrays.asList(alpha.getCategories()));
        assertEquals("R0.02", alpha.getExternalId());
        // isBookable comes from the loaded data: alpha is bookable and the canteen is not.
        assertTrue(alpha.isBookable());
        assertFalse(QuadaRix.getLocationById("loc-canteen").isBookable());

        // A location built in code with no type gets base type POI, and the position set here
        // reads back through getPoint.
        MPLocation own = new MPLocation.Builder("own").setName("Own").setPosition(57.05, 9.92)
                .setFloorIndex(10).setBuilding("DEMOHQ").setCategories(Arrays.asList("food")).build();
        assertEquals("Own", own.getName());
        assertEquals(57.05, own.getPoint().getLat(), 1e-9);
        assertEquals(10, own.getFloorIndex());
        assertEquals(MPLocationBaseType.POI, own.getBaseType());
        assertEquals(Arrays.asList("food"), Arrays.asList(own.getCategories()));
    }
}
