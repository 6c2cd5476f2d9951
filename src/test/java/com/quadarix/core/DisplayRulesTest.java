/*
 * Tests display rules and images against a server started before each test, with the cached data
 * set removed so the solution is loaded afresh every time. A location with no rule of its own
 * resolves to its type's rule, and values the type leaves unset come from the main rule, so
 * editing a shared type rule shows through every location of that type. Further tests cover the
 * options builder, the image provider's memory and disk caches, repeated failed icon fetches, and
 * labels that contain replacement characters.
 */
package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.quadarix.core.errors.MIError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class DisplayRulesTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        // The server must be running before load, because with the cached copy removed the data
        // set can only come from it.
        server = SdkTestSupport.startServer();
        // Without this a copy on disk from an earlier test could answer the load, and edits made
        // by that test could leak in.
        SdkTestSupport.removeCachedDataSet();
        // A null result from load is what setup accepts; anything else fails the test before it
        // runs.
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
    }

    @After
    public void tearDown() {
        QuadaRix.destroy();
        server.stop();
        // Downloads are allowed again so that no later test starts with them turned off.
        ConnectivityChecker.setAllowedToDownload(true);
    }

    @Test
    public void ruleResolvesThroughLocationTypeAndMain() {
        MPLocation alpha = QuadaRix.getLocationById("loc-alpha");
        // loc-alpha has no rule of its own, so it gets the MeetingRoom type rule itself, the same
        // object and not a copy.
        MPDisplayRule rule = QuadaRix.getDisplayRule(alpha);
        assertSame(QuadaRix.getDisplayRule("MeetingRoom"), rule);
        assertEquals("#2f9e44", rule.getPolygonFillColor());             // the type's own
        assertEquals(Float.valueOf(16f), rule.getZoomFrom());
        // The type leaves wall color unset, so the resolved value is the main rule's.
        assertEquals("#999999", rule.getWallColor());                    // from the main rule
        // The main rule's zoomFrom is 15, but the type's own 16 wins, as the check above shows.
        assertEquals(Float.valueOf(15f), QuadaRix.getMainDisplayRule().getZoomFrom());
        assertNotNull(QuadaRix.getDefaultDisplayRule().getLabel());
        assertEquals("#ff9900", QuadaRix.getDisplayRule(MPSolutionDisplayRule.SELECTION_HIGHLIGHT).getPolygonFillColor());
        assertEquals("#ff0000", QuadaRix.getDisplayRule(MPSolutionDisplayRule.BUILDING_OUTLINE).getPolygonStrokeColor());
        // An unknown type name yields null and does not fall back to the default rule.
        assertNull(QuadaRix.getDisplayRule("NoSuchType"));
    }

    @Test
    public void changedRulesReachTheLocationsTheyCover() {
        MPLocation alpha = QuadaRix.getLocationById("loc-alpha");
        MPLocation beta = QuadaRix.getLocationById("loc-beta");
        // Both loc-alpha and loc-beta resolve to this one type rule, so the edit reaches both
        // without touching either location.
        QuadaRix.getDisplayRule("MeetingRoom").setPolygonFillColor("#123456");
        // The type still leaves wall color unset, so the main rule's new value shows through
        // loc-alpha.
        QuadaRix.getMainDisplayRule().setWallColor("#654321");
        QuadaRix.getDisplayRule("MeetingRoom").setBadgeVisible(true);
        assertEquals("#123456", QuadaRix.getDisplayRule(beta).getPolygonFillColor());
        assertEquals("#654321", QuadaRix.getDisplayRule(alpha).getWallColor());
        assertTrue(QuadaRix.getDisplayRule(alpha).isBadgeVisibleAtZoom(20f));
        // The rule resolved for loc-alpha is the shared type rule, so hiding it also hides
        // loc-beta.
        QuadaRix.getDisplayRule(alpha).setVisible(false);
        assertFalse(QuadaRix.getDisplayRule(beta).isVisibleAtZoom(20f));

        MPDisplayRule room = QuadaRix.getDisplayRule("Room");
        // A rule added for one location takes precedence over its type rule, and true reports that
        // it was set.
        assertTrue(QuadaRix.addDisplayRuleForLocation(alpha, room));
        assertSame(room, QuadaRix.getDisplayRule(alpha));
        // Removing it returns loc-alpha to the type rule, which still has the fill color set at
        // the start of this test.
        assertTrue(QuadaRix.removeDisplayRuleForLocation(alpha));
        assertEquals("#123456", QuadaRix.getDisplayRule(alpha).getPolygonFillColor());
    }

    @Test
    public void optionsBuildEveryPart() {
        // Every builder setter returns the options, so one chain fills all groups before build
        // makes the immutable rule.
        MPImmutableDisplayRule rule = new MPDisplayRuleOptions()
                .setVisible(true).setZoomFrom(17f).setZoomTo(21f)
                .setIcon(server.baseUrl() + "/images/room.png").setIconSize(30, 20).setIconScale(1.5f)
                .setIconPlacement(MPIconPlacement.ABOVE).setIconVisible(true)
                .setLabel("{{name}}").setLabelZoomFrom(19f).setLabelStyleTextColor("#111111")
                .setPolygonFillColor("#222222").setWallHeight(4f).setExtrusionHeight(6f).setModel2DModel("model")
                .setBadgeVisible(true).setBadgeFillColor("#333333").setBadgePosition(MPBadgePosition.bottomLeft)
                .setBadgeRadius(7).build();
        assertEquals(Float.valueOf(17f), rule.getZoomFrom());
        assertEquals(server.baseUrl() + "/images/room.png", rule.getIconUrl());
        // The first argument of setIconSize is the width: 30, while 20 is the height.
        assertEquals(30, rule.getIconSize().getWidth());
        assertEquals(Float.valueOf(1.5f), rule.getIconScale());
        assertEquals(MPIconPlacement.ABOVE, rule.getIconPlacement());
        assertEquals("#111111", rule.getLabelStyleTextColor());
        assertEquals("#222222", rule.getPolygonFillColor());
        assertEquals(Float.valueOf(4f), rule.getWallHeight());
        assertEquals(Float.valueOf(6f), rule.getExtrusionHeight());
        assertEquals("model", rule.getModel2DModel());
        assertEquals(Boolean.TRUE, rule.isBadgeVisible());
        assertEquals("#333333", rule.getBadgeFillColor());
        assertEquals(MPBadgePosition.bottomLeft, rule.getBadgePosition());
        assertEquals(Integer.valueOf(7), rule.getBadgeRadius());
    }

    @Test
    public void imageProviderLoadsThroughItsCaches() {
        MPImageProviderInterface images = QuadaRix.getImageProvider();
        String room = server.baseUrl() + "/images/room.png";
        String meeting = server.baseUrl() + "/images/meetingroom.png";
        AtomicReference<HashMap<String, MPImageBatchItem>> batch = new AtomicReference<>();
        // The batch callback gets one map keyed by each requested URL, which is why both lookups
        // below use the same strings.
        images.loadImagesAsync(Arrays.asList(room, meeting), (items, error) -> batch.set(items));
        SdkTestSupport.waitFor(() -> batch.get() != null, 5000);
        assertEquals(200, batch.get().get(room).getStatus());
        assertNotNull(batch.get().get(meeting).getBitmap());

        // Offline, the memory cache answers, and once it is cleared the disk cache does.
        QuadaRix.setOfflineMode(true);
        AtomicReference<Bitmap> cached = new AtomicReference<>();
        images.loadImageAsync(room, (bitmap, error) -> cached.set(bitmap));
        SdkTestSupport.waitFor(() -> cached.get() != null, 5000);
        // This empties the memory cache, so the next image must come from disk.
        images.clearCache();
        AtomicReference<Bitmap> fromDisk = new AtomicReference<>();
        AtomicReference<MIError> diskError = new AtomicReference<>();
        images.loadImageAsync(meeting, (bitmap, error) -> {
            diskError.set(error);
            fromDisk.set(bitmap);
        });
        // The wait also ends on an error, so a failure reaches the assertion below at once instead
        // of running out the timeout.
        SdkTestSupport.waitFor(() -> fromDisk.get() != null || diskError.get() != null, 5000);
        assertNotNull(fromDisk.get());
    }

    @Test
    public void anIconThatCannotBeFetchedIsReportedEachTime() {
        String missing = server.baseUrl() + "/nothing.png";
        // The second pass requests the same missing URL again and must still get an error through
        // the callback.
        for (int i = 0; i < 2; i++) {
            AtomicReference<MIError> error = new AtomicReference<>();
            IconFactory.getInstance().requestIcon(missing, 1, (key, e) -> error.set(e), 1, 1);
            SdkTestSupport.waitFor(() -> error.get() != null, 5000);
        }
    }

    @Test
    public void aNameWithReplacementSignsIsLabelledAsItIs() {
        MPLocation kiosk = new MPLocation.Builder("app-kiosk").setName("Kiosk $1 \\ A").setPosition(57.0503, 9.9202)
                .setFloorIndex(0).setBuilding("DEMOHQ").setVenue("DEMOVENUE").setType("Facility").build();
        MPLocationViewModel model = new MPLocationViewModel(kiosk, QuadaRix.getDisplayRule("Facility"), "MIGeojson", 20f, 0f, false);
        assertEquals("Kiosk $1 \\ A", model.propertyData.label);
    }
}
