/*
 * Checks how a map control draws positions that come from an app-supplied provider. The SDK is
 * loaded against a local replacement server, and a map control is built on a Robolectric activity.
 * A TestProvider, set through QuadaRix.setPositionProvider, pushes fixes to whatever listeners the
 * SDK registered on it. Each fix ends with the main looper idled, so the marker tagged "-<MIBD>-"
 * and the first circle on the GoogleMap can be asserted straight after. The tests cover
 * floor-based visibility, showUserPosition toggling, floor selection and the detaching of a
 * replaced provider.
 */
package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class UserPositionTest {

    /** An app's own provider: reports whatever the test hands it. */
    private static final class TestProvider implements MPPositionProvider {
        /**
         * Listeners the SDK has added; the replacement test reads this list to check that the old
         * provider was detached.
         */
        final List<OnPositionUpdateListener> listeners = new ArrayList<>();
        /**
         * Last reported result, null until the first report call, and returned by
         * getLatestPosition.
         */
        MPPositionResultInterface latest;

        @Override
        public void addOnPositionUpdateListener(OnPositionUpdateListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeOnPositionUpdateListener(OnPositionUpdateListener listener) {
            listeners.remove(listener);
        }

        @Override
        public MPPositionResultInterface getLatestPosition() {
            return latest;
        }

        /**
         * Builds a result with the given point, floor and accuracy, always with a floor and a
         * fixed bearing of 90 degrees, then stores it as latest and delivers it to every
         * registered listener.
         */
        void report(double lat, double lng, int floor, float accuracy) {
            latest = new MPPositionResultInterface() {
                @Override
                public MPPoint getPoint() {
                    return new MPPoint(lat, lng);
                }

                @Override
                public boolean hasFloor() {
                    return true;
                }

                @Override
                public int getFloorIndex() {
                    return floor;
                }

                @Override
                public float getAccuracy() {
                    return accuracy;
                }

                @Override
                public boolean hasBearing() {
                    return true;
                }

                @Override
                public float getBearing() {
                    return 90f;
                }
            };
            // Iterating over a copy keeps the loop valid if a listener adds or removes listeners
            // while it handles the update.
            for (OnPositionUpdateListener listener : new ArrayList<>(listeners)) {
                listener.onPositionUpdate(latest);
            }
            // Runs pending main-looper tasks, so the map's marker and circle reflect this fix
            // before the caller asserts.
            ShadowLooper.idleMainLooper();
        }
    }

    private ReplacementServer server;
    private SdkTestSupport.MapHolder holder;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        // Expects load to return null for the test key before any map is made.
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        holder = SdkTestSupport.createMapControl(activity);
    }

    @After
    public void tearDown() {
        QuadaRix.destroy();
        server.stop();
    }

    /** The position marker (the one the presenter tags) and its accuracy circle. */
    private static Marker positionMarker(GoogleMap map) {
        // Scans every marker on the map and returns the first whose tag equals this exact string,
        // or null when no marker has it.
        for (Marker marker : map.getMarkers()) {
            if ("-<MIBD>-".equals(marker.getTag())) {
                return marker;
            }
        }
        return null;
    }

    private static Circle accuracyCircle(GoogleMap map) {
        // Takes the first circle on the map, or null when there is none; the tests read this
        // circle as the accuracy circle.
        return map.getCircles().isEmpty() ? null : map.getCircles().get(0);
    }

    @Test
    public void providerPositionIsDrawnOnItsFloorOnly() {
        // The user position is shown before the provider is set, and the first fix creates the
        // marker and circle that the later asserts reuse.
        holder.mapControl.showUserPosition(true);
        TestProvider provider = new TestProvider();
        QuadaRix.setPositionProvider(provider);

        provider.report(57.05005, 9.92040, 0, 4f);
        // The marker is looked up only once, so the later asserts rely on this same Marker object
        // being updated in place.
        Marker marker = positionMarker(holder.googleMap);
        Circle circle = accuracyCircle(holder.googleMap);
        assertNotNull(marker);
        assertNotNull(circle);
        assertTrue(marker.isVisible());
        assertEquals(57.05005, marker.getPosition().latitude, 1e-9);
        assertEquals(9.92040, marker.getPosition().longitude, 1e-9);
        // The circle's radius follows the reported accuracy: 4f gives 4.0 here, and the 6f fix
        // below gives 6.0.
        assertEquals(4.0, circle.getRadius(), 1e-9);
        assertTrue(circle.isVisible());

        // Floor 10 differs from the floor the map shows, which is floor 0 here, so the marker and
        // circle still move and resize but turn invisible.
        provider.report(57.05006, 9.92041, 10, 6f);
        assertEquals(57.05006, marker.getPosition().latitude, 1e-9);
        // The marker's rotation follows the provider's bearing, which report always sets to 90.
        assertEquals(90f, marker.getRotation(), 0f);
        assertEquals(6.0, circle.getRadius(), 1e-9);
        assertFalse(marker.isVisible());
        assertFalse(circle.isVisible());
    }

    @Test
    public void showUserPositionTogglesAndAReplacedProviderFallsSilent() {
        holder.mapControl.showUserPosition(true);
        TestProvider first = new TestProvider();
        QuadaRix.setPositionProvider(first);
        first.report(57.05005, 9.92040, 0, 4f);
        Marker marker = positionMarker(holder.googleMap);

        // Hiding and showing each need the main looper idled before the marker's visibility
        // reflects the change.
        holder.mapControl.showUserPosition(false);
        ShadowLooper.idleMainLooper();
        assertFalse(holder.mapControl.isUserPositionShown());
        assertFalse(marker.isVisible());
        holder.mapControl.showUserPosition(true);
        ShadowLooper.idleMainLooper();
        assertTrue(holder.mapControl.isUserPositionShown());
        assertTrue(marker.isVisible());

        // Setting a second provider must detach the first: the first's listener list is checked to
        // be empty, and a later report from it leaves the marker at 57.05005.
        TestProvider second = new TestProvider();
        QuadaRix.setPositionProvider(second);
        assertTrue(first.listeners.isEmpty());
        first.report(57.05010, 9.92050, 0, 4f);
        assertEquals(57.05005, marker.getPosition().latitude, 1e-9);
        // Only fixes from the current provider move the marker, here to 57.05007.
        second.report(57.05007, 9.92045, 0, 4f);
        assertEquals(57.05007, marker.getPosition().latitude, 1e-9);
    }

    @Test
    public void positionShowsOnItsOwnFloorAfterAFloorChange() {
        holder.mapControl.showUserPosition(true);
        TestProvider provider = new TestProvider();
        QuadaRix.setPositionProvider(provider);
        // This fix is on floor 10 while the map shows floor 0, so the marker starts out hidden.
        provider.report(57.05005, 9.92040, 10, 4f);
        Marker marker = positionMarker(holder.googleMap);
        assertFalse(marker.isVisible());

        // Selecting the fix's floor makes the marker visible without a new report.
        holder.mapControl.selectFloor(10);
        ShadowLooper.idleMainLooper();
        assertTrue(marker.isVisible());
        // back to the ground floor with the floor selector
        holder.mapControl.getFloorSelector().getView().findViewWithTag(0).performClick();
        // The click on the floor selector's view tagged 0 takes effect only after the looper runs;
        // floor 0 is then shown, and the floor-10 marker hides again.
        ShadowLooper.idleMainLooper();
        assertFalse(marker.isVisible());
    }
}
