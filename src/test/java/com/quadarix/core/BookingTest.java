/*
 * Runs MPBookingService against a local test server after loading the SDK. Each test books,
 * queries or cancels through the listener-based API. The call helper turns each asynchronous
 * answer into a [data, error] pair that the assertions read. Bookings are placed at hour offsets
 * from a randomised start, and ids() sorts location ids so answers compare in any order. The
 * service is a singleton, so setUp clears its auth config, and tearDown destroys the SDK and stops
 * the server.
 */
package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadarix.core.errors.MIError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /**
     * One hour in milliseconds. start truncates the current time to whole hours, adds 168 hours
     * plus a random 0 to 9999 hours, and scales back. It therefore falls on an hour boundary
     * between one week and about fourteen months ahead.
     */
    private static final long HOUR = 3600000L;
    /** A whole hour some days ahead, so runs never meet each other's bookings. */
    private final long start = (System.currentTimeMillis() / HOUR + 24 * 7 + (long) (Math.random() * 10000)) * HOUR;

    private ReplacementServer server;
    private MPBookingService service;

    @Before
    public void setUp() throws Exception {
        // The server is started before the SDK is loaded, and a load error fails setUp with
        // describe()'s text as the message.
        server = SdkTestSupport.startServer();
        MIError e = SdkTestSupport.load(SdkTestSupport.KEY);
        assertNull(describe(e), e);
        // The service comes from getInstance and is shared, so an auth config left by an earlier
        // test is reset here.
        service = MPBookingService.getInstance();
        service.setAuthConfig(null);
    }

    @After
    public void tearDown() {
        QuadaRix.destroy();
        server.stop();
    }

    /** Calls the service with a listener and waits for its answer: [data, error]. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object[] call(java.util.function.Consumer<OnResultAndDataReadyListener> request) {
        AtomicReference<Object[]> result = new AtomicReference<>();
        // The listener stores the pair, and waitFor polls for it for up to 10000 ms, since the
        // answer may arrive on another thread.
        request.accept((data, error) -> result.set(new Object[]{data, error}));
        SdkTestSupport.waitFor(() -> result.get() != null, 10000);
        return result.get();
    }

    private static String describe(Object error) {
        // Empty for no error; otherwise code, message and status joined by spaces, for use as an
        // assertion message.
        return error == null ? "" : ((MIError) error).code + " " + ((MIError) error).message + " " + ((MIError) error).status;
    }

    @SuppressWarnings("unchecked")
    private static List<String> ids(Object[] result) {
        // Any error fails the check before the data is read.
        assertNull(describe(result[1]), result[1]);
        List<String> ids = new ArrayList<>();
        for (Object o : (List<Object>) result[0]) {
            // Lists hold either locations or bookings; anything that is not an MPLocation is cast
            // to MPBooking and gives its location's id.
            ids.add(o instanceof MPLocation ? ((MPLocation) o).getLocationId() : ((MPBooking) o).getLocationID());
        }
        // Sorted so the expected lists can be written in order, whatever order the server answers
        // in.
        Collections.sort(ids);
        return ids;
    }

    private Date at(double hours) {
        // Fractions of hours work: at(0.5) is start plus 1800000 ms.
        return new Date(start + (long) (hours * HOUR));
    }

    private MPBooking booking(String locationId, double from, double to) {
        // The single participant ann is the one the owner query in bookingsOfAUserOrALocation
        // finds.
        return new MPBooking.Builder().setLocation(QuadaRix.getLocationById(locationId)).setTimespan(at(from), at(to))
                .setTitle("Stand-up").setParticipants(new String[]{"ann"}).build();
    }

    private List<String> freeIn(double from, double to) {
        // Only a timespan is set, so every bookable location free in the window comes back, as
        // sorted ids.
        MPBookableQuery query = new MPBookableQuery.Builder().setTimespan(at(from), at(to)).build();
        return ids(call(l -> service.getBookableLocations(query, l)));
    }

    @Test
    public void locationsConfiguredForBooking() {
        assertEquals(java.util.Arrays.asList("loc-alpha", "loc-beta"), ids(call(service::getLocationsConfiguredForBooking)));
    }

    @Test
    public void bookableLocationsInAWindowNarrowedByTheQuery() {
        MPVenue venue = QuadaRix.getVenues().getVenues().get(0);
        MPBuilding building = QuadaRix.getBuildings().getBuildings().get(0);
        // Every filter is set at once, and of the two configured locations only loc-beta passes
        // them all.
        MPBookableQuery query = new MPBookableQuery.Builder().setTimespan(at(0), at(1)).setVenue(venue)
                .setBuilding(building).setFloorIndex(10).setCategory("meeting").setLocationType("MeetingRoom").build();
        assertEquals(Collections.singletonList("loc-beta"), ids(call(l -> service.getBookableLocations(query, l))));
    }

    @Test
    public void performBookingRefusesAnOverlapAndCancelFreesTheTime() {
        // Booking loc-alpha for hours 0 to 1 leaves only loc-beta free in 0.5 to 2, since the two
        // windows overlap by half an hour.
        Object[] booked = call(l -> service.performBooking(booking("loc-alpha", 0, 1), l));
        assertNull(describe(booked[1]), booked[1]);
        MPBooking booking = (MPBooking) booked[0];
        assertNotNull(booking.getBookingID());
        assertEquals("loc-alpha", booking.getLocation().getLocationId());
        assertEquals(at(0), booking.getStartTime());
        assertEquals(Collections.singletonList("loc-beta"), freeIn(0.5, 2));

        // A second booking of the same room, overlapping by half an hour, returns no data and
        // error code 7000.
        Object[] overlap = call(l -> service.performBooking(booking("loc-alpha", 0.5, 1.5), l));
        assertNull(overlap[0]);
        assertEquals(7000, ((MIError) overlap[1]).code);

        // Cancelling comes after the overlap check; once cancelled, both rooms are free again in
        // the same window.
        Object[] cancelled = call(l -> service.cancelBooking(booking, l));
        assertNull(describe(cancelled[1]), cancelled[1]);
        assertEquals(java.util.Arrays.asList("loc-alpha", "loc-beta"), freeIn(0.5, 2));
    }

    @Test
    public void bookingsOfAUserOrALocation() {
        assertNull(call(l -> service.performBooking(booking("loc-beta", 2, 3), l))[1]);
        MPBookingsQuery mine = new MPBookingsQuery.Builder().setOwnerID("ann").setTimespan(at(0), at(4)).build();
        assertEquals(Collections.singletonList("loc-beta"), ids(call(l -> service.getBookingsUsingQuery(mine, l))));
        MPBookingsQuery room = new MPBookingsQuery.Builder().setLocation(QuadaRix.getLocationById("loc-beta"))
                .setTimespan(at(3), at(4)).build();
        // A window that starts at 3, where the 2 to 3 booking ends, finds nothing, so a booking
        // that only touches the window's start does not count.
        assertEquals(Collections.emptyList(), ids(call(l -> service.getBookingsUsingQuery(room, l))));
        MPBookingsQuery anyTime = new MPBookingsQuery.Builder().setLocation(QuadaRix.getLocationById("loc-beta")).build();
        // With no timespan set, the loc-beta booking must still be among whatever the query
        // returns.
        assertTrue(ids(call(l -> service.getBookingsUsingQuery(anyTime, l))).contains("loc-beta"));
    }

    @Test
    public void authConfigOnEveryRequestAndInvalidQueriesRefusedAtOnce() {
        service.setAuthConfig(new MPBookingAuthConfig("token-1"));
        // Cleared after setAuthConfig so only the five requests below are counted.
        server.bookingAuthorizations.clear();
        call(service::getLocationsConfiguredForBooking);
        freeIn(0, 1);
        MPBooking booking = (MPBooking) call(l -> service.performBooking(booking("loc-alpha", 5, 6), l))[0];
        call(l -> service.getBookingsUsingQuery(new MPBookingsQuery.Builder().setOwnerID("ann").setTimespan(at(5), at(6)).build(), l));
        call(l -> service.cancelBooking(booking, l));
        // One Authorization value per request, each carrying the bearer token: list, free-in,
        // perform, bookings query and cancel.
        assertEquals(Collections.nCopies(5, "Bearer token-1"), server.bookingAuthorizations);

        List<MIError> errors = new ArrayList<>();
        // These listeners are not waited on, so each refusal must reach its listener before the
        // call returns. The three queries are one without a timespan, one with only a timespan,
        // and null.
        service.getBookableLocations(new MPBookableQuery.Builder().build(), (data, error) -> errors.add(error));
        service.getBookingsUsingQuery(new MPBookingsQuery.Builder().setTimespan(at(0), at(1)).build(), (data, error) -> errors.add(error));
        service.getBookingsUsingQuery(null, (data, error) -> errors.add(error));
        assertEquals(3, errors.size());
        for (MIError error : errors) {
            assertEquals(7002, error.code);
        }
        // The count is still five, so none of the refused queries reached the server.
        assertEquals(5, server.bookingAuthorizations.size());
    }
}
