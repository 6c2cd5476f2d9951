package com.quadarix.core;

/**
 * The service hosts the SDK talks to. Each starts as the host the SDK names, and can be pointed elsewhere
 * (a test server, a proxy) before {@link QuadaRix#load} is called.
 */
public final class MPSharedConfig {
    public static String apiURL = BuildConfig.apiURL;
    public static String liveDataApi = BuildConfig.liveDataApi;
    public static String liveDataMqtt = BuildConfig.liveDataMqtt;
    public static String syncURL = "https://api.venue-data.example";
    public static String gatewayURL = "https://api.service.example";
    public static String directionsURL = "https://api.directions.example";
    public static String distanceMatrixURL = "https://api.quadarix.com";
    public static String bookingURL = "https://booking.quadarix.com";
    public static String googleApisURL = "https://maps.googleapis.com";

    private MPSharedConfig() {
    }
}
