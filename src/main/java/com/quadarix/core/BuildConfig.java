package com.quadarix.core;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.quadarix.core";
    public static final String apiURL = "https://api.venue-platform.example";
    public static final String bookingApiUrl = "https://booking.venue-platform.example/%s/api/booking";
    public static final String liveDataApi = "https://liveapi.venue-platform.example";
    public static final String liveDataMqtt = "ssl://livedata-mq.venue-platform.example:8883";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "prod";
    public static final int VERSION_CODE = 566;
    public static final String VERSION_NAME = "4.3.1";
}
