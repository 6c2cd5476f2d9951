/*
 * Pairs each SDK error code with a fixed English default message and maps integer codes back to
 * entries. Codes are grouped by numeric range: low numbers for general, key and token errors,
 * 1000s for data loading, 2000s floor tiles, 3000s routing, 4000s image provider, 5000s location
 * data sources, 6000s live data, 7000s booking service and 8000s HTTP handling. Every code is
 * distinct. Declaration order does not follow numeric order, and getEnum matches on the number
 * alone.
 */
package com.quadarix.core.errors;

/**
 * The SDK's error codes with their default messages. The codes are those of {@link MIError}.
 */
public enum MIErrorEnum {
    /**
     * Code 0 means no error; getEnum(0) returns this entry, not the fallback.
     */
    NO_ERROR(0, "No error"),
    /**
     * Codes 100 and 110 cover the API key and the authentication token, apart from the general
     * codes.
     */
    INVALID_API_KEY(100, "The API key supplied during initialization is invalid. Please check if it is valid."),
    NO_AUTH_TOKEN(110, "The authentication token is either missing or has expired."),
    /**
     * General codes 10, 11, 20, 21 and 22 are declared out of numeric order; lookup matches on the
     * number, so this order does not affect getEnum.
     */
    UNKNOWN_ERROR(20, "An error occurred, for details please see the log messages"),
    SDK_NOT_INITIALIZED(22, "The SDK has not been initialized."),
    NETWORK_ERROR(10, "A network error has occurred"),
    DATALOADER_OFFLINE_DATA_NOT_FOUND(11, "No offline data available and no connection."),
    PARSE_ERROR(21, "A parsing error has occurred"),
    /**
     * Data loader codes run from 1000 to 1046; 1005 and 1014 have no entry, so getEnum maps them
     * to UNKNOWN_ERROR.
     */
    DATALOADER_SYNC_MULTI(1000, "Synchronous DataLoader"),
    DATALOADER_SOLUTION_NETWORK_ERROR(1001, "Solution network error"),
    /**
     * SolutionLoader sets 1002 as its defaultErrorCode, the number of this entry.
     */
    DATALOADER_SOLUTION_OFFLINE_DATA_NOT_FOUND(1002, "Solution offline data not found."),
    DATALOADER_APPCONFIG_NETWORK_ERROR(1003, "AppConfig network error"),
    DATALOADER_APPCONFIG_OFFLINE_DATA_NOT_FOUND(1004, "AppConfig offline data not found."),
    DATALOADER_APPCONFIG_UNKNOWN_ERROR(1006, "AppConfig unknown error."),
    DATALOADER_VENUES_NETWORK_ERROR(1007, "Venues Network error."),
    DATALOADER_VENUES_OFFLINE_DATA_NOT_FOUND(1008, "Venues offline data not found"),
    DATALOADER_BUILDINGS_NETWORK_ERROR(1009, "Buildings Network error."),
    /**
     * ViewDataSource sets 1010 as its defaultErrorCode, the number of this entry.
     */
    DATALOADER_BUILDINGS_OFFLINE_DATA_NOT_FOUND(1010, "Buildings offline data not found"),
    DATALOADER_CATEGORIES_NETWORK_ERROR(1011, "Categories Network error."),
    DATALOADER_CATEGORIES_OFFLINE_DATA_NOT_FOUND(1012, "Categories offline data not found"),
    DATALOADER_LOCATIONS_NETWORK_ERROR(1013, "Locations network error."),
    DATALOADER_LOCATIONS_OFFLINE_DATA_NOT_FOUND(1015, "Locations offline data not found."),
    DATALOADER_LOCATIONS_OFFLINE_LOCATION_ID_NOT_FOUND(1016, "A location ID was not found in offline cache"),
    DATALOADER_LOCATIONS_ONLINE_QUERY_UNKNOWN_ERROR(1017, "Unknown error occured whilst querying for Locations online"),
    DATALOADER_LOCATIONS_ILOAD_DATA_NOT_FOUND(1018, "Locations iLoad data not found."),
    DATALOADER_LOCATIONS_ILOAD_UNKNOWN_ERROR(1019, "Locations iLoad unknown error."),
    DATALOADER_LOCATIONS_ILOAD_PARSE_ERROR(1020, "Locations iLoad parse error."),
    DATALOADER_LOCATIONS_ILOAD_LOCATION_LIST_ERROR(1021, "Locations iLoad location list error."),
    DATALOADER_GRAPHS_NETWORK_ERROR(1022, "Graphs network error."),
    DATALOADER_GRAPHS_OFFLINE_DATA_NOT_FOUND(1023, "Graphs offline data not found"),
    DATALOADER_GATEWAY_NETWORK_ERROR(1024, "Gateway network error"),
    /**
     * Codes 1025 to 1030 and 1034 concern icon loading for location display rules; 1029 is named
     * as a warning but sits among the errors.
     */
    DATALOADER_LOCDISPRULE_ICONLOAD_ERROR(1025, "IconLoad for LocationDisplayRule failed."),
    DATALOADER_LOCDISPRULE_ICONLOAD_NOURL_ERROR(1026, "IconLoad for LocationDisplayRule failed due no URL attached to the file."),
    DATALOADER_LOCDISPRULE_ICONLOAD_NULLBMP_ERROR(1027, "IconLoad for LocationDisplayRule failed due to the bitmap being null."),
    DATALOADER_LOCDISPRULE_ICONLOAD_NO_ICON_URL_ERROR(1028, "IconLoad for LocationDisplayRule failed"),
    DATALOADER_LOCDISPRULE_ICONLOAD_SAME_ICON_URL_WARN(1029, "IconLoad for LocationDisplayRule failed due to the same icon URL being encountered multiple times."),
    DATALOADER_LOCDISPRULE_GETICON_NO_ICON_URL_ERROR(1030, "IconLoad for LocationDisplayRule failed due it not having an icon URL specified"),
    /**
     * Push message codes are split: 1031 to 1033 here, 1036 and 1037 further down, with 1034 and
     * 1035 between them.
     */
    DATALOADER_PUSH_MESSAGES_UNKOWN_ERROR(1031, "Unknown error occured for getting push messages"),
    DATALOADER_PUSH_MESSAGES_NOT_MODIFIED(1032, "Push messages where not modified"),
    DATALOADER_PUSH_MESSAGES_NO_NETWORK_ERROR(1033, "No internet connection is available for getting push messages"),
    DATALOADER_LOCDISPRULE_ICONLOAD_IMAGE_EXT_NOT_SUPPORTED_ERROR(1034, "The icon URLs extension was not supported by the SDK"),
    DATALOADER_SOLUTION_UNKNOWN_ERROR(1035, "Unknown error occured loading the solution"),
    DATALOADER_PUSH_MESSAGES_NETWORK_ERROR(1036, "Network error during loading push messages."),
    DATALOADER_PUSH_MESSAGES_OFFLINE_DATA_NOT_FOUND(1037, "Push messages offline data not found."),
    DATALOADER_USER_ROLES_NETWORK_ERROR(1038, "User roles network error."),
    DATALOADER_USER_ROLES_OFFLINE_DATA_NOT_FOUND(1039, "User roles offline data not found."),
    DATALOADER_LOCATIONS_SERVICE_NOT_AVAILABLE_ERROR(1040, "The locations service is not available."),
    DATALOADER_ROUTELAYER_NETWORK_ERROR(1041, "Route layer network error."),
    DATALOADER_ROUTELAYER_OFFLINE_DATA_NOT_FOUND(1042, "Route layer offline data not found."),
    DATALOADER_GEOMETRY_NETWORK_ERROR(1043, "Geometry network error."),
    DATALOADER_GEOMETRY_OFFLINE_DATA_NOT_FOUND(1044, "Geometry offline data not found."),
    /**
     * 1045 and 1046 have network entries only; no offline-data code exists for derived walls or
     * extrusions.
     */
    DATALOADER_DERIVED_WALL_NETWORK_ERROR(1045, "Derived Wall network fetch error."),
    DATALOADER_DERIVED_EXTRUSION_NETWORK_ERROR(1046, "Derived Extrusion network fetch error."),
    /**
     * Image provider codes 4000 to 4002 are declared before the 3000s routing codes; the numeric
     * range, not the position here, groups them.
     */
    IMAGEPROVIDER_UNKNOWN_ERROR(4000, "An error occurred in the image provider."),
    IMAGEPROVIDER_LOADER_NO_RESULT_ERROR(4001, "A request by the ImageProvider didn't end with a result."),
    IMAGEPROVIDER_MISSING_BITMAP_ERROR(4002, "The associated bitmap of the requested image was not found."),
    /**
     * Routing codes run without gaps from 3001 to 3012; there is no 3000 entry, just as there is
     * no 2000.
     */
    ROUTING_NETWORK_ERROR(3001, "An undefined network error has occurred. Please take a look at the MIError for details."),
    ROUTING_UNKNOWN_ERROR(3002, "An unclassifiable error has occurred. Please take a look at the MIError for details."),
    ROUTING_OFF_NETWORK_AND_NO_OFFLINE_DATA(3003, "User is currently off-network AND we have no (suitable) offline data."),
    ROUTING_OFF_NETWORK_CANNOT_CALCULATE_INTERNAL_ROUTE(3004, "User is currently off-network and an error occurred as we could not CALCULATE an internal route. Please take a look at the MIError for further details."),
    ROUTING_OFF_NETWORK_CANNOT_CREATE_INTERNAL_ROUTE(3005, "User is currently off-network and an error occurred as we could not CREATE an internal route. Please take a look at the MIError for further details."),
    ROUTING_ROUTE_NOT_FOUND(3006, "No route found."),
    ROUTING_EITHER_ORIGIN_OR_DESTINATION_IS_NULL(3007, "Either origin or destination is null."),
    ROUTING_DISTANCE_MATRIX_RESPONSE_ERROR(3008, "Distance matrix response error."),
    ROUTING_ROUTE_RESULT_PARSE_ERROR(3009, "Exception occurred while parsing route result."),
    ROUTING_DISTANCE_MATRIX_RESPONSE_PARSE_ERROR(3010, "Exception occurred while parsing distance matrix."),
    ROUTING_ENTRY_POINTS_ERROR(3011, "An undefined error occurred while trying to calculate the route entry/exit points to/from internal route."),
    ROUTING_TRANSIT_UNAVAILABLE(3012, "The transit service is not available."),
    /**
     * Floor tile codes run from 2001 to 2010 with no gaps; go by the number, e.g.
     * FLOORTILES_ERROR_4 carries 2005.
     */
    FLOORTILES_ERROR_1(2001, "FloorTiles Errors."),
    FLOORTILES_ERROR_2(2002, "FloorTiles error."),
    FLOORTILES_HTTP_NOT_MODIFIED(2003, "Floortiles http not modified."),
    FLOORTILES_HTTP_ERROR(2004, "Floortiles http error."),
    FLOORTILES_ERROR_4(2005, "Floortiles error 4."),
    FLOORTILES_EXTRACT_CANCELED(2006, "Floortiles extract canceled."),
    FLOORTILES_EXTRACT_ABORTED(2007, "Floortiles extract aborted."),
    FLOORTILES_CHECK_FOR_UPDATES_HTTP_STATUS_NOT_MODIFIED(2008, "Floortiles check for updates http status not modified."),
    FLOORTILES_CHECK_FOR_UPDATES_HTTP_STATUS_ERROR(2009, "Floortiles check for updates http status error."),
    FLOORTILES_CHECK_FOR_UPDATES_PARSE_ERROR(2010, "Floortiles check for updates parse error."),
    /**
     * Live data codes 6000 to 6005 cover connection, subscription, unchanged data and state calls.
     */
    LIVEDATA_CONNECTION_LOST(6000, "LiveData - lost connection/ can not connect."),
    LIVEDATA_CONNECTION_FAILED(6001, "LiveData - connection failed."),
    LIVEDATA_SUBSCRIPTION_FAILED(6002, "Livedata subscription failed."),
    LIVEDATA_UNSUBSCRIPTION_FAILED(6003, "Livedata unsubscription failed."),
    LIVEDATA_NOT_MODIFIED(6004, "Livedata not modified."),
    LIVEDATA_STATE_NETWORK_FAILURE(6005, "LiveData - state call returned network failure."),
    /**
     * Codes 8000 to 8002 are SDK error codes, not HTTP status values; StatusCodes classifies the
     * status values themselves.
     */
    HTTP_UNHANDLED_CODE(8000, "Unhandled HTTP response code."),
    HTTP_SERVER_ERROR_CODE(8001, "Http server error code."),
    HTTP_CLIENT_ERROR_CODE(8002, "Http client error code."),
    /**
     * Location data source codes 5000 to 5002 are declared after the 8000s.
     */
    DATALOADER_LOCATION_DATA_SOURCES_ERROR(5000, "Location Data Sources"),
    DATALOADER_LOCATION_DATA_SOURCES_INVALID_SOURCE_ID(5001, "Invalid location data source id."),
    DATALOADER_DEFAULT_LOCATION_DATA_SOURCES_BFV_DATA_NOT_AVAILABLE(5002, "Dataloader default location data sources bfv data not available."),
    /**
     * Booking service codes 7000 to 7002 close the constant list; the semicolon after the last one
     * ends it before the fields.
     */
    BOOKING_SERVICE_NETWORK_ERROR(7000, "Booking service network error."),
    BOOKING_SERVICE_DATA_ERROR(7001, "The booking service returned invalid/unsupported responses."),
    BOOKING_SERVICE_BAD_REQUEST_ERROR(7002, "Bad request to the booking service.");

    /**
     * Each code appears once in the enum, so the first match getEnum finds is the only one.
     */
    private final int code;
    /**
     * Fixed default text; nothing in this enum translates it.
     */
    private final String message;

    MIErrorEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A code with no entry maps to UNKNOWN_ERROR.
     */
    public static MIErrorEnum getEnum(int code) {
        // values() returns a fresh array on each call, so every lookup copies the constants and
        // scans them in declaration order.
        for (MIErrorEnum e : values()) {
            if (e.code == code) {
                return e;
            }
        }
        // Fallback for unlisted codes: getEnum(1005) and getEnum(-1) both return UNKNOWN_ERROR,
        // the same entry getEnum(20) returns.
        return UNKNOWN_ERROR;
    }
}
