package com.quadarix.core;

import com.quadarix.core.errors.MIError;

import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton over the booking REST endpoints. Every URL starts with the booking host and the
 * resolved API key as the first path segment. Results always reach the caller through the
 * listener, never through a return value.
 */
public class MPBookingService {
    private static MPBookingService instance;
    private MPBookingAuthConfig authConfig;
    private String apiKey;

    private MPBookingService() {
    }

    private static String encodeParam(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Getter for apiKey
     * Uses global QuadaRix API key as default if non is configured for the service.
     *
     * @return apiKey The current API key the service is using.
     */
    private String resolveApiKey() {
        // A key set through setApiKey overrides the application-level key, and setting it back to
        // null returns to that key. The key is resolved on each call, so a change affects only
        // requests started afterwards.
        return this.apiKey == null ? QuadaRix.getAPIKey() : this.apiKey;
    }

    /**
     * The reply body is a JSON list of location IDs. IDs with no loaded location are dropped
     * without an error, so the list may be shorter than the reply or empty.
     */
    private void handleLocationsResponse(OnResultAndDataReadyListener listener,
                                         HttpRequest fRequest,
                                         String data,
                                         int responseCode,
                                         String responseMsg) {
        MIError err = null;
        // The body is taken once, and that text is used both for parsing and as
        // error text.
        String _data = data;
        List<MPLocation> locations = null;
        if (responseCode == HttpURLConnection.HTTP_OK) {
            try {
                List<String> ids = MPJsonParser.parse(_data, new com.google.gson.reflect.TypeToken<List<String>>(){}.getType());
                locations = new ArrayList<>();
                for (String id : ids) {
                    MPLocation loc = QuadaRix.getLocationById(id);
                    if (loc != null) {
                        locations.add(loc);
                    }
                }
            } catch (JsonIOException | JsonSyntaxException jpe) {
                // Because the list is created only after a successful parse, a parse failure
                // delivers null data together with code 7001.
                err = new MIError(7001, jpe.getMessage(), responseCode);
            }
        } else {
            // Any status other than 200, including other 2xx codes, is reported as code 7000 with
            // the body as the message.
            err = new MIError(7000, _data, responseCode);
        }

        listener.onResult(locations, err);
    }

    /**
     * Used by cancelBooking. Both 200 and 204 count as success, and the raw body is parsed in both
     * cases.
     */
    private static void handleBookingResponse(OnResultAndDataReadyListener listener,
                                                HttpRequest fRequest,
                                                String data,
                                                int responseCode,
                                                String responseMsg) {
        MIError error = null;
        MPBooking booking = null;
        if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
            try {
                booking = MPJsonParser.parse(data, MPBooking.class);
            } catch (JsonIOException | JsonSyntaxException jpe) {
                error = new MIError(7001, jpe.getMessage(), responseCode);
            }
        } else {
            // This error carries only the status code, with no body text.
            error = new MIError(7000, responseCode);
        }

        listener.onResult(booking, error);
    }

    /**
     * Shared request path for both location lookups. authConfig is read when the request is built,
     * so a later setAuthConfig does not change requests already sent.
     */
    private void requestLocations(final String url, final OnResultAndDataReadyListener<List<MPLocation>> listener) {
        final HttpRequest locationsRequest = new HttpRequest.RequestBuilder(url)
                .setAuthConfig(authConfig)
                .build();
        HttpClient2.execute(locationsRequest, (ResponseCallback) (fRequest, data, responseCode, responseMsg) -> handleLocationsResponse(listener, fRequest, data, responseCode, responseMsg));
    }

    public static MPBookingService getInstance() {
        if (instance == null) {
            // The second null check inside the lock keeps two threads that both saw null from each
            // creating an instance.
            synchronized (MPBookingService.class) {
                if (instance == null) {
                    instance = new MPBookingService();
                }
            }
        }
        return instance;
    }

    /**
     * Configure authentication settings for the booking service.
     *
     * @param authConfig Authentication configuration, see {@link MPBookingAuthConfig}.
     */
    public void setAuthConfig(MPBookingAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    /**
     * Set a API key to be used with requests by this service.
     *
     * @param apiKey The API key to be used, <code>null</code> will reverts any previously specified API key.
     *               If null then the application level API key will be used.
     */
    protected void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Get bookable locations based on some MPBookableQuery params.
     *
     * @param mpQuery  the query params for the locations to return,
     *                 see {@link MPBookableQuery MPBookableQuery}.
     * @param listener List of locations that match the criteria.
     */
    public void getBookableLocations(final MPBookableQuery mpQuery, final OnResultAndDataReadyListener<List<MPLocation>> listener) {
        String mpApiKey = resolveApiKey();
        String url = null;
        // Start and end time are both required. With a null query or a missing time, url stays
        // null and no request is sent.
        if (mpQuery != null && mpQuery.getStartTime() != null && mpQuery.getEndTime() != null) {
            // Example: key "k" gives ".../k/api/booking/available?fromUtc=<start>&toUtc=<end>".
            // Optional filters are then appended in the fixed order venue, floor, building, room,
            // category, locationType.
            url = String.format(MPSharedConfig.bookingURL + "/%s/api/booking", mpApiKey) +
                    "/available" +
                    String.format("?fromUtc=%s", encodeParam(DateUtils.formatDate(mpQuery.getStartTime(), "ISO8601"))) +
                    String.format("&toUtc=%s", encodeParam(DateUtils.formatDate(mpQuery.getEndTime(), "ISO8601")));

            if (mpQuery.getVenue() != null) {
                // The venue and building filters send administrative IDs, while the room filter
                // sends the location ID.
                url += String.format("&venue=%s", mpQuery.getVenue().getAdministrativeId());
            }

            if (mpQuery.getFloorIndex() != null) {
                url += String.format("&floor=%s", mpQuery.getFloorIndex());
            }
            if (mpQuery.getBuilding() != null) {
                url += String.format("&building=%s", mpQuery.getBuilding().getAdministrativeId());
            }
            if (mpQuery.getLocation() != null) {
                url += String.format("&room=%s", mpQuery.getLocation().getLocationId());
            }
            if (mpQuery.getCategory() != null) {
                url += String.format("&category=%s", encodeParam(mpQuery.getCategory()));
            }
            if (mpQuery.getLocationType() != null) {
                url += String.format("&locationType=%s", mpQuery.getLocationType());
            }
        }

        if (url == null) {
            // The error is delivered synchronously on the caller's thread, before any network
            // call.
            listener.onResult(null, new MIError(7002, "Invalid query object", 400));
        } else {
            requestLocations(url, listener);
        }
    }

    /**
     * Get bookings based on provided criteria.
     *
     * @param mpQuery  the criteria for the query, see {@link MPBookingsQuery MPBookingsQuery}.
     * @param listener List of matching bookings, see {@link MPBooking MPBooking}.
     */
    public void getBookingsUsingQuery(final MPBookingsQuery mpQuery, final OnResultAndDataReadyListener<List<MPBooking>> listener) {
        String mpApiKey = resolveApiKey();
        String url = null;
        // A query passes this check if it has a full time range, an owner ID or a location. The
        // owner ID wins when both an owner ID and a location are set. A query with only a time
        // range passes the check but matches neither branch, so it ends in error 7002.
        if (mpQuery != null && ((mpQuery.getStartTime() != null && mpQuery.getEndTime() != null) || mpQuery.getOwnerID() != null || mpQuery.getLocation() != null)) {
            String window = mpQuery.getStartTime() != null && mpQuery.getEndTime() != null ?
                    String.format("?fromUtc=%s", encodeParam(DateUtils.formatDate(mpQuery.getStartTime(), "ISO8601"))) +
                    String.format("&toUtc=%s&", encodeParam(DateUtils.formatDate(mpQuery.getEndTime(), "ISO8601"))) : "?";
            // Get reservation for the ownerID in the time range
            if (mpQuery.getOwnerID() != null) {
                url = String.format(MPSharedConfig.bookingURL + "/%s/api/booking", mpApiKey) +
                        "/userbookings" + window +
                        String.format("userId=%s", encodeParam(mpQuery.getOwnerID()));
            }
            // Get reservations for a location in the time range
            else if (mpQuery.getLocation() != null) {
                url = String.format(MPSharedConfig.bookingURL + "/%s/api/booking", mpApiKey) +
                        "/locationbookings" + window +
                        String.format("locationId=%s", mpQuery.getLocation().getLocationId());
            }
        }

        if (url != null) {
            final HttpRequest bookingsRequest = new HttpRequest.RequestBuilder(url)
                    .setAuthConfig(authConfig)
                    .build();
            HttpClient2.execute(bookingsRequest, (ResponseCallback) (fRequest, data, responseCode, errMsg) -> handleBookingsResponse(listener, fRequest, data, responseCode, errMsg));
        } else {
            listener.onResult(null, new MIError(7002, "Invalid query object", 400));
        }
    }

    /**
     * Any status below 400 gives a non-null list. Only a 200 body is parsed, so other statuses
     * below 400 yield an empty list and no error.
     */
    private void handleBookingsResponse(OnResultAndDataReadyListener listener,
                                        HttpRequest fRequest,
                                        String data,
                                        int responseCode,
                                        String responseMsg) {
        MIError error = null;
        String _data = data;
        List<MPBooking> bookingsList = null;
        if (responseCode < 400) {
            bookingsList = new ArrayList<>();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try {
                    List<MPBooking> bookings = MPJsonParser.parse(_data, new com.google.gson.reflect.TypeToken<List<MPBooking>>(){}.getType());
                    for (MPBooking b : bookings) {
                        // A booking whose location is not loaded gets null passed to setLocation.
                        MPLocation loc = QuadaRix.getLocationById(b.getLocationID());
                        MPBooking mpb = new MPBooking.Builder(b).setLocation(loc).build();
                        // Bookings for which the builder returns null are left out.
                        if (mpb != null) {
                            bookingsList.add(mpb);
                        }
                    }
                } catch (JsonIOException | JsonSyntaxException jpe) {
                    // The list already exists here, so the listener receives a non-null list
                    // together with code 7001.
                    error = new MIError(7001, jpe.getMessage(), responseCode);
                }
            }
        } else {
            error = new MIError(7000, _data, responseCode);
        }

        listener.onResult(bookingsList, error);
    }

    /**
     * Get all locations soley configured for booking.
     *
     * @param listener List of bookable locations, see {@link MPLocation MPLocation}.
     */
    public void getLocationsConfiguredForBooking(final OnResultAndDataReadyListener<List<MPLocation>> listener) {
        String mpApiKey = resolveApiKey();
        // Fetches without any time range and reuses the same response handling as
        // getBookableLocations.
        String url = String.format(MPSharedConfig.bookingURL + "/%s/api/booking", mpApiKey) + "/bookable";
        requestLocations(url, listener);
    }

    /**
     * Book a MPLocation for a (future) timespan.
     *
     * @param booking  the MPBooking object to reserve. Must have at least a owner and location
     *                 and a start and end time for the reservation, see {@link MPBooking MPBooking}.
     * @param listener User-defined listener for handling the booking data/request results, see {@link MPBooking MPBooking}.
     */
    public void performBooking(final MPBooking booking, final OnResultAndDataReadyListener<MPBooking> listener) {
        String mpApiKey = resolveApiKey();
        String url = String.format(MPSharedConfig.bookingURL + "/%s/api/booking", mpApiKey);

        final BookingRequestBody bookingRequestBody = new BookingRequestBody(booking);
        com.google.gson.reflect.TypeToken<BookingRequestBody> type = new BookingListTypeToken();
        String jsonObject = MPJsonParser.toJson(bookingRequestBody, type.getType());
        // When serialization yields null the method returns, and the listener is never called.
        if (jsonObject == null) {
            return;
        }
        final HttpRequest bookingRequest = new HttpRequest.RequestBuilder(url)
                .setBody(jsonObject)
                .setOperation(1)
                .setMethod(2)
                .setAuthConfig(authConfig)
                .build();

        HttpClient2.execute(bookingRequest, (ResponseCallback) (fRequest, data, responseCode, responseMsg) -> handlePerformBookingResponse(listener, fRequest, data, responseCode, responseMsg));
    }

    private void handlePerformBookingResponse(OnResultAndDataReadyListener listener,
                                              HttpRequest fRequest,
                                              String data,
                                              int responseCode,
                                              String responseMsg) {
        MIError error = null;
        String _data = data;
        MPBooking bookedLocation = null;

        // A status of 400 or above is reported as 7000 with the body text, before any parsing.
        if (responseCode >= 400) {
            listener.onResult(null, new MIError(7000, _data, responseCode));
            return;
        }

        try {
            // This parses the raw data, the same text the error messages use.
            bookedLocation = MPJsonParser.parse(data, new com.google.gson.reflect.TypeToken<MPBooking>(){}.getType());
        } catch (JsonParseException jioe) {
            listener.onResult(null, new MIError(7001, _data, responseCode));
            return;
        }

        // Only 200, 201 and 206 deliver a booking. Any other status below 400 gives null data and
        // no error, even though the body was parsed.
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
            case HttpURLConnection.HTTP_PARTIAL:
                if (bookedLocation != null) {
                    MPLocation loc = QuadaRix.getLocationById(bookedLocation.getLocationID());
                    bookedLocation = new MPBooking.Builder(bookedLocation).setLocation(loc).build();

                    // A null result from the builder turns a success status into code 7001, with
                    // the raw data as the message.
                    if (bookedLocation == null) {
                        error = new MIError(7001, data, responseCode);
                    }
                } else {
                    error = new MIError(7001, _data, responseCode);
                }
                break;

            default:
                // Other successful responses carry no booking
                bookedLocation = null;
                break;
        }

        listener.onResult(bookedLocation, error);
    }

    /**
     * Cancel a booking.
     *
     * @param booking  the MPBooking object to cancel. Must have at least a owner and location
     *                 and a start and end time for the reservation, see {@link MPBooking MPBooking}.
     * @param listener User-defined listener for handling the result, see {@link MPBooking MPBooking}.
     */
    public void cancelBooking(MPBooking booking, OnResultAndDataReadyListener<MPBooking> listener) {
        String mpApiKey = resolveApiKey();
        // booking must be non-null, since its IDs are read before any request is built. Example:
        // ".../k/api/booking?bookingId=<b>&locationId=<l>".
        String url = String.format(MPSharedConfig.bookingURL + "/%s/api/booking", mpApiKey)
                .concat(String.format("?bookingId=%s", booking.getBookingID()))
                .concat(String.format("&locationId=%s", booking.getLocationID()));

        HttpRequest request = new HttpRequest.RequestBuilder(url)
                .setMethod(3)
                .setAuthConfig(authConfig).build();

        // The single-booking handler accepts 200 and 204 as success.
        HttpClient2.execute(request, (ResponseCallback) (fRequest, data, responseCode, responseMsg) -> handleBookingResponse(listener, fRequest, data, responseCode, responseMsg));
    }
}
