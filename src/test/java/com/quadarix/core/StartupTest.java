/*
 * Tests of starting and running the SDK core without a map, against the local test server: load,
 * destroy and reload, reading the synced content, resync, language and user-role changes, key
 * checks, auth token, offline start, network options, analytics batching and debug logging. setUp
 * removes the cached data set so each load acts as an app's first start. tearDown puts back every
 * static setting a test may change, since those are set through static calls and outlast the test
 * in the same process.
 */
package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.quadarix.core.errors.MIError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        // Each test is an app's first start: no data set is left cached from an earlier test.
        SdkTestSupport.removeCachedDataSet();
    }

    @After
    public void tearDown() {
        // The SDK is destroyed and the server stopped before the static settings are reset, so the
        // next test begins with the defaults.
        QuadaRix.destroy();
        server.stop();
        ConnectivityChecker.setAllowedToDownload(true);
        HttpClient2.setNetworkOptions(null);
        QuadaRix.authToken = null;
        MPDebugLog.enableDeveloperMode(false);
        QuadaRix.disableEventLogging(false);
        UserRoleStore.getInstance().setUserRoles(null);
    }

    @Test
    public void loadReachesReady() {
        // A successful load must have called both the key check and the api endpoint for the demo
        // key.
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        assertTrue(QuadaRix.isReady());
        assertTrue(server.requests.toString(),
                server.requests.containsAll(Arrays.asList("/demo/api/validateapikey", "/demo/api")));
    }

    @Test
    public void destroyEndsTheSdkAndLoadStartsItAgain() {
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        assertTrue(QuadaRix.isInitialized());
        // Counted before destroy, to compare with the reload from the kept cache.
        int locations = QuadaRix.getLocations().size();
        QuadaRix.destroy();
        assertFalse(QuadaRix.isInitialized());
        assertFalse(QuadaRix.isReady());
        assertNull(QuadaRix.getVenues());
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        assertTrue(QuadaRix.isReady());
        assertNotNull(QuadaRix.getVenues());
        // The data set cached by the first start is kept, as an app's would be.
        assertEquals(locations, QuadaRix.getLocations().size());
    }

    @Test
    public void syncedContentCanBeRead() {
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        assertEquals("demo", QuadaRix.getSolution().getId());
        assertEquals("Demo HQ", QuadaRix.getAppConfig().getAppSettings().get(MPAppConfig.APP_SETTING_TITLE));
        MPVenue venue = QuadaRix.getVenues().getDefaultVenue();
        assertEquals("Demo campus", venue.getVenueInfo().getName());
        MPBuilding building = QuadaRix.getBuildings().getBuildingByAdminId("DEMOHQ");
        assertEquals("Headquarters", building.getName());
        // Two floors, with indices 0 and 10.
        assertEquals(2, building.getFloorCount());
        assertEquals("1st floor", building.getFloorByIndex(10).getDisplayName());
        assertEquals(3, QuadaRix.getCategories().getCategoryList().size());
        List<String> roles = new ArrayList<>();
        for (MPUserRole role : QuadaRix.getUserRoles().getUserRoles()) {
            roles.add(role.getKey() + "=" + role.getValue());
        }
        // Roles are read as key=value pairs, listed staff first and then visitor.
        assertEquals(Arrays.asList("staff=Staff", "visitor=Visitor"), roles);
        // The data set may not yet be set when load returns, so it is polled.
        SdkTestSupport.waitFor(() -> QuadaRix.getDataSet() != null, 5000);
        assertEquals("demo", QuadaRix.getDataSet().getId());
        assertEquals("default", QuadaRix.getMapStyles().get(0).getFolder());
        assertEquals(Arrays.asList("en", "da"), QuadaRix.getAvailableLanguages());
        assertEquals("en", QuadaRix.getDefaultLanguage());
    }

    @Test
    public void synchronizeContentSyncsAgainAndReports() {
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        // Cleared, so only the sync's own requests are checked.
        server.requests.clear();
        AtomicReference<MIError> error = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        // synchronizeContent returns true here, with the SDK ready and no sync running.
        assertTrue(QuadaRix.synchronizeContent(e -> {
            error.set(e);
            done.set(true);
        }));
        SdkTestSupport.waitFor(done::get, 20000);
        assertNull(error.get());
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.startsWith("/sync/venues")));
        // After the sync the SDK must be ready again.
        SdkTestSupport.waitFor(QuadaRix::isReady, 10000);
    }

    @Test
    public void setLanguageReloadsContentInThatLanguage() {
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        assertTrue(QuadaRix.setLanguage("da"));
        // The reload runs asynchronously; the Danish venue name shows it has finished.
        SdkTestSupport.waitFor(() -> QuadaRix.isReady() && QuadaRix.getVenues() != null
                && "Demo-campus".equals(QuadaRix.getVenues().getDefaultVenue().getVenueInfo().getName()), 20000);
        assertEquals("da", QuadaRix.getLanguage());
        assertEquals("Hovedkontor", QuadaRix.getBuildings().getBuildingByAdminId("DEMOHQ").getName());
        assertEquals("Mødelokaler", QuadaRix.getCategories().getCategoryList().get(0).getValue());
        // Locations can arrive after ready, so the Danish name is polled separately.
        SdkTestSupport.waitFor(() -> QuadaRix.getLocationById("loc-reception") != null
                && "Receptionen".equals(QuadaRix.getLocationById("loc-reception").getName()), 10000);
    }

    @Test
    public void applyUserRolesShowsTheRestrictedLocation() {
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        SdkTestSupport.waitFor(() -> QuadaRix.getLocationById("loc-reception") != null, 10000);
        // Before any role is applied, the staff-only location cannot be looked up.
        assertNull(QuadaRix.getLocationById("loc-serverroom"));
        // Index 0 is the staff role, as roles are listed staff first.
        MPUserRole staff = QuadaRix.getUserRoles().getUserRoles().get(0);
        QuadaRix.applyUserRoles(Collections.singletonList(staff));
        SdkTestSupport.waitFor(() -> QuadaRix.isReady() && QuadaRix.getLocationById("loc-serverroom") != null, 20000);
        assertEquals(Collections.singletonList(staff), QuadaRix.getAppliedUserRoles());
    }

    @Test
    public void applyingNoUserRolesAfterStaffHidesTheRestrictedLocationAgain() {
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        SdkTestSupport.waitFor(() -> QuadaRix.getLocationById("loc-reception") != null, 10000);
        MPUserRole staff = QuadaRix.getUserRoles().getUserRoles().get(0);
        QuadaRix.applyUserRoles(Collections.singletonList(staff));
        SdkTestSupport.waitFor(() -> QuadaRix.isReady() && QuadaRix.getLocationById("loc-serverroom") != null, 20000);
        // An empty list drops the staff role, and the reload hides the location again.
        QuadaRix.applyUserRoles(Collections.emptyList());
        SdkTestSupport.waitFor(() -> QuadaRix.isReady() && QuadaRix.getLocationById("loc-serverroom") == null, 20000);
    }

    @Test
    public void aLanguageSetDuringASyncIsAppliedWhenItEnds() {
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        assertTrue(QuadaRix.synchronizeContent(e -> { }));
        // Waits until the sync has begun, so setLanguage is called while it runs.
        SdkTestSupport.waitFor(QuadaRix::isSynchronizingContent, 10000);
        // false means the language is not applied at once; the wait below shows it takes effect
        // once the sync ends.
        assertFalse(QuadaRix.setLanguage("da"));
        SdkTestSupport.waitFor(() -> QuadaRix.isReady() && "da".equals(QuadaRix.getLanguage()), 20000);
    }

    @Test
    public void aStartWithAnEmptyKeyDoesNotKeepItForTheNextStart() {
        // A load with an empty key fails; the next load with the demo key must succeed and report
        // that key rather than the empty one.
        assertNotNull(SdkTestSupport.load(""));
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        assertEquals(SdkTestSupport.KEY, QuadaRix.getAPIKey());
    }

    @Test
    public void aKeyTheServerDoesNotHoldEndsStartWithError100() {
        MIError error = SdkTestSupport.load("unknownkey");
        assertNotNull(error);
        // A key the server does not hold ends with code 100 and leaves no solution or venues.
        assertEquals(100, error.code);
        assertFalse(QuadaRix.isReady());
        assertNull(QuadaRix.getSolution());
        assertNull(QuadaRix.getVenues());
    }

    @Test
    public void isAPIKeyValidReportsTheKeyCheck() {
        assertEquals(100, SdkTestSupport.load("unknownkey").code);
        // After the failed check the key is reported invalid.
        assertFalse(QuadaRix.isAPIKeyValid());
    }

    @Test
    public void aKeyOfTheWrongFormatIsRefusedWithoutACall() {
        MIError error = SdkTestSupport.load("not-a-key!");
        assertEquals(100, error.code);
        assertFalse(QuadaRix.isReady());
        // The format check rejects the key locally, so no request reaches the server.
        assertEquals(Collections.emptyList(), server.requests);
    }

    @Test
    public void keyCheckAndAuthenticationDetails() {
        List<Object> results = Collections.synchronizedList(new ArrayList<>());
        // Both checks run at once and may finish in either order, hence a synchronized list
        // compared with containsAll.
        MPApiKeyValidator.checkAPIKeyValidity(SdkTestSupport.KEY, e -> results.add(e == null ? "valid" : e.code));
        MPApiKeyValidator.checkAPIKeyValidity("unknownkey", e -> results.add(e == null ? "valid" : e.code));
        SdkTestSupport.waitFor(() -> results.size() == 2, 10000);
        assertTrue(results.toString(), results.containsAll(Arrays.asList("valid", 100)));
        // Letters and digits pass the format check; a space fails it.
        assertTrue(MPApiKeyValidator.validateAPIKeyStringFormat("Demo42"));
        assertFalse(MPApiKeyValidator.validateAPIKeyStringFormat("demo 42"));

        AtomicReference<MPAuthDetails> details = new AtomicReference<>();
        QuadaRix.getAuthenticationDetails(SdkTestSupport.KEY, details::set);
        SdkTestSupport.waitFor(() -> details.get() != null, 10000);
        // The issuer points at the test server's /auth path.
        assertEquals(server.baseUrl() + "/auth", details.get().getAuthIssuer());
        assertFalse(details.get().isAuthRequired());
    }

    @Test
    public void setAuthTokenIsCarriedOnRequests() {
        // The token is set before load, so the load's requests carry it; the server keeps the last
        // Authorization header it saw.
        QuadaRix.setAuthToken("token123");
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        assertEquals("Bearer token123", server.lastAuthorization);
    }

    @Test
    public void offlineModeStartsFromTheDiskCacheWithoutCallingTheServer() {
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        QuadaRix.setOfflineMode(true);
        assertTrue(QuadaRix.isOfflineMode());
        // the display rules' images that the first start fetches are in before the count starts
        SdkTestSupport.waitFor(() -> server.requests.stream().filter(r -> r.startsWith("/images/")).count() == 6, 10000);
        // Cleared after the image fetches, so the offline start must add no request at all.
        server.requests.clear();
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        assertTrue(QuadaRix.isReady());
        assertEquals("Demo campus", QuadaRix.getVenues().getDefaultVenue().getVenueInfo().getName());
        assertEquals(Collections.emptyList(), server.requests);
    }

    @Test
    public void setNetworkOptionsSetsTheTimeouts() {
        // The builder's timeouts reach both the SDK's network options and the HTTP client.
        QuadaRix.setNetworkOptions(new MPNetworkOptions.Builder().setConnectionTimeout(1234).setReadTimeout(5678).build());
        assertEquals(1234, QuadaRix.getNetworkOptions().getConnectionTimeout());
        assertEquals(1234, HttpClient2.getClient().connectTimeoutMillis());
        assertEquals(5678, HttpClient2.getClient().readTimeoutMillis());
    }

    /** The analytics batch being recorded, as JSON. */
    private static String recordedBatch() throws Exception {
        // Reads the private batch field of the Analytics singleton by reflection and serializes it
        // with Gson, so the tests can search it as text.
        Field batch = Analytics.class.getDeclaredField("batch");
        batch.setAccessible(true);
        return new Gson().toJson(batch.get(Analytics.getInstance()));
    }

    @Test
    public void analyticsRecordsEventsInBatchesAndSendsNothing() throws Exception {
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        String batch = recordedBatch();
        assertTrue(batch, batch.contains("\"quadarix_instantiated\"") && batch.contains("\"sdk_loaded\""));
        MPQuery query = new MPQuery.Builder().setQuery("alpha").build();
        // While event logging is disabled, a search records no search_performed event.
        QuadaRix.disableEventLogging(true);
        QuadaRix.getLocationsAsync(query, null, null);
        assertFalse(recordedBatch().contains("search_performed"));
        QuadaRix.disableEventLogging(false);
        QuadaRix.getLocationsAsync(query, null, null);
        assertTrue(recordedBatch().contains("search_performed"));
        // Every request is to a sync, api, tile or image path, so no other request, such as one
        // sending the batch, was made.
        for (String request : server.requests) {
            assertTrue(request, request.startsWith("/sync/") || request.startsWith("/demo/api")
                    || request.startsWith("/tiles/") || request.startsWith("/images/"));
        }
    }

    @Test
    public void debugLogAndAssertionsOnlyInDeveloperMode() {
        // Without developer mode, isReady on an SDK that is not initialized logs nothing and a
        // failed Assert does not throw.
        assertFalse(QuadaRix.isReady());
        MPDebugLog.Assert(false, "ignored");
        assertTrue(ShadowLog.getLogsForTag(MPDebugLog.DEFAULT_GENERAL_TAG + "QuadaRix").isEmpty());
        // With developer mode on and a tag prefix, the same call logs under the prefixed tag and a
        // failed Assert throws with its message.
        MPDebugLog.enableDeveloperMode(true, "T_");
        assertFalse(QuadaRix.isReady());
        assertEquals("isReady: QuadaRix not initialized", ShadowLog.getLogsForTag("T_QuadaRix").get(0).msg);
        boolean thrown = false;
        try {
            MPDebugLog.Assert(false, "checked");
        } catch (AssertionError e) {
            thrown = "checked".equals(e.getMessage());
        }
        assertTrue(thrown);
    }
}
