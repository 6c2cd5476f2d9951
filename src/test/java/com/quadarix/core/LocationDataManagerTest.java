/*
 * Starts a local replacement server and loads the solution, then checks that text and floor
 * filters narrow a search together. It calls findLocations directly on the location thread and
 * compares the ids it returns, in order. Each test destroys the SDK and then stops the server.
 */
package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class LocationDataManagerTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        // Setup requires load to return null for the key, so a load that fails stops the test
        // before any search runs.
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
    }

    @After
    public void tearDown() {
        QuadaRix.destroy();
        server.stop();
    }

    /** findLocations on the location thread, as the SDK calls it; the ids in order. */
    private static List<String> find(String text, Integer floor) {
        MPFilter.Builder filter = new MPFilter.Builder();
        if (floor != null) {
            filter.setFloorIndex(floor);
        }
        MPQuery query = new MPQuery.Builder().setQuery(text).build();
        AtomicReference<List<String>> ids = new AtomicReference<>();
        // The list is built on the location thread and handed back through an AtomicReference; the
        // value stays null until the search finishes.
        ThreadPools.postLocation(() -> {
            List<String> found = new ArrayList<>();
            for (MPLocation location : QuadaRix.getInstance().getLocationService().findLocations(query, filter.build())) {
                found.add(location.getLocationId());
            }
            ids.set(found);
        });
        // Waits up to 5000 ms for the location thread to set the list.
        SdkTestSupport.waitFor(() -> ids.get() != null, 5000);
        return ids.get();
    }

    @Test
    public void textAndFloorNarrowTogether() {
        assertEquals(Arrays.asList("loc-alpha", "loc-beta"), find("room", null));
        // With floor 0 loc-beta drops out and with floor 10 loc-alpha does, so the floor narrows
        // on top of the text match.
        assertEquals(Arrays.asList("loc-alpha"), find("room", 0));
        assertEquals(Arrays.asList("loc-beta"), find("room", 10));
        // Case and extra spaces do not matter; every word must be found, on that floor.
        assertEquals(Arrays.asList("loc-beta"), find("  ROOM   Beta ", 10));
        // Both words match loc-beta, but it is on floor 10, so floor 0 gives an empty list rather
        // than a partial match.
        assertEquals(Collections.emptyList(), find("room beta", 0));
        assertEquals(Collections.emptyList(), find("room", 5));
    }
}
