package com.quadarix.core.errors;

import android.text.TextUtils;

import com.quadarix.core.MPDebugLog;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * <p>Class used to represent errors for the QuadaRix SDK.</p>
 */
public class MIError {

    /**
     * SOURCE retention means this annotation exists only for tooling on int parameters that take
     * the constants below. It is not present at runtime.
     */
    @Documented
    @Retention(RetentionPolicy.SOURCE)
    public @interface MISDKErrorCode {
    }

    /**
     * Both asString and toString check for 0 to mean "no error" and skip all formatting for it.
     * Codes are grouped by range: 10 to 110 are general, 1000s data loading, 2000s floor tiles,
     * 3000s routing, 4000s image provider, 5000s location data sources, 6000s live data, 7000s
     * booking and 8000s HTTP. Each value must stay unique because text is looked up by code
     * through MIErrorEnum.getEnum.
     */
    public static final int NO_ERROR = 0;

    /**
     * The API key supplied during initialization is invalid. Please check if it is valid.
     */
    public static final int INVALID_API_KEY = 100;

    /**
     * The authentication token is either missing or has expired.
     */
    public static final int NO_AUTH_TOKEN = 110;


    /**
     * An error occurred, for details please see the log messages
     */
    public static final int UNKNOWN_ERROR = 20;

    /**
     * The SDK has not been initialized.
     */
    public static final int SDK_NOT_INITIALIZED = 22;


    /**
     * A network error has occurred
     */
    public static final int NETWORK_ERROR = 10;
    /**
     * A parsing error has occurred
     */
    public static final int PARSE_ERROR = 21;

    /**
     * Synchronous DataLoader
     */
    public static final int DATALOADER_SYNC_MULTI = 1000;
    /**
     * Solution network error
     */
    public static final int DATALOADER_SOLUTION_NETWORK_ERROR = 1001;
    /**
     * Solution offline data not found.
     */
    public static final int DATALOADER_SOLUTION_OFFLINE_DATA_NOT_FOUND = 1002;
    /**
     * AppConfig network error
     */
    public static final int DATALOADER_APPCONFIG_NETWORK_ERROR = 1003;
    /**
     * AppConfig offline data not found.
     */
    public static final int DATALOADER_APPCONFIG_OFFLINE_DATA_NOT_FOUND = 1004;
    /**
     * AppConfig unknown error.
     */
    public static final int DATALOADER_APPCONFIG_UNKNOWN_ERROR = 1006;
    /**
     * Venues Network error.
     */
    public static final int DATALOADER_VENUES_NETWORK_ERROR = 1007;
    /**
     * Venues offline data not found
     */
    public static final int DATALOADER_VENUES_OFFLINE_DATA_NOT_FOUND = 1008;
    /**
     * Buildings Network error.
     */
    public static final int DATALOADER_BUILDINGS_NETWORK_ERROR = 1009;
    /**
     * Buildings offline data not found
     */
    public static final int DATALOADER_BUILDINGS_OFFLINE_DATA_NOT_FOUND = 1010;
    /**
     * Categories Network error.
     */
    public static final int DATALOADER_CATEGORIES_NETWORK_ERROR = 1011;
    /**
     * Categories offline data not found
     */
    public static final int DATALOADER_CATEGORIES_OFFLINE_DATA_NOT_FOUND = 1012;
    /**
     * Locations network error.

     */
    public static final int DATALOADER_LOCATIONS_NETWORK_ERROR= 1013;
    /**
     * Locations offline data not found.
     */
    public static final int DATALOADER_LOCATIONS_OFFLINE_DATA_NOT_FOUND = 1015;

    /**
     * A location ID was not found in offline cache
     */
    public static final int DATALOADER_LOCATIONS_OFFLINE_LOCATION_ID_NOT_FOUND = 1016;
    /**
     * Unknown error occured whilst querying for Locations online
     */
    public static final int DATALOADER_LOCATIONS_ONLINE_QUERY_UNKNOWN_ERROR = 1017;
    /**
     * Locations iLoad data not found.
     */
    public static final int DATALOADER_LOCATIONS_ILOAD_DATA_NOT_FOUND = 1018;
    /**
     * Locations iLoad unknown error.
     */
    public static final int DATALOADER_LOCATIONS_ILOAD_UNKNOWN_ERROR = 1019;

    /**
     * Locations iLoad parse error.
     */
    public static final int DATALOADER_LOCATIONS_ILOAD_PARSE_ERROR = 1020;
    /**
     * Locations iLoad location list error.
     */
    public static final int DATALOADER_LOCATIONS_ILOAD_LOCATION_LIST_ERROR = 1021;
    /**
     * Graphs network error.
     */
    public static final int DATALOADER_GRAPHS_NETWORK_ERROR = 1022;
    /**
     * Graphs offline data not found
     */
    public static final int DATALOADER_GRAPHS_OFFLINE_DATA_NOT_FOUND = 1023;
    /**
     * Gateway network error
     */
    public static final int DATALOADER_GATEWAY_NETWORK_ERROR = 1024;
    /**
     * IconLoad for LocationDisplayRule failed.
     */
    public static final int DATALOADER_LOCDISPRULE_ICONLOAD_ERROR = 1025;
    /**
     * IconLoad for LocationDisplayRule failed due no URL attached to the file.
     */
    public static final int DATALOADER_LOCDISPRULE_ICONLOAD_NOURL_ERROR = 1026;
    /**
     * IconLoad for LocationDisplayRule failed due to the bitmap being null.
     */
    public static final int DATALOADER_LOCDISPRULE_ICONLOAD_NULLBMP_ERROR = 1027;
    /**
     * IconLoad for LocationDisplayRule failed
     */
    public static final int DATALOADER_LOCDISPRULE_ICONLOAD_NO_ICON_URL_ERROR = 1028;
    /**
     * IconLoad for LocationDisplayRule failed due to the same icon URL being encountered multiple times.
     */
    public static final int DATALOADER_LOCDISPRULE_ICONLOAD_SAME_ICON_URL_WARN = 1029;
    /**
     * IconLoad for LocationDisplayRule failed due it not having an icon URL specified
     */
    public static final int DATALOADER_LOCDISPRULE_GETICON_NO_ICON_URL_ERROR = 1030;

    /**
     * Unknown error occured for getting push messages
     */
    public static final int DATALOADER_PUSH_MESSAGES_UNKOWN_ERROR = 1031;

    /**
     * Push messages where not modified
     */
    public static final int DATALOADER_PUSH_MESSAGES_NOT_MODIFIED = 1032;

    /**
     * No internet connection is available for getting push messages
     */
    public static final int DATALOADER_PUSH_MESSAGES_NO_NETWORK_ERROR= 1033;

    /**
     * The icon URLs extension was not supported by the SDK
     */
    public static final int DATALOADER_LOCDISPRULE_ICONLOAD_IMAGE_EXT_NOT_SUPPORTED_ERROR = 1034;

    /**
     * Unknown error occured loading the solution
     */
    public static final int DATALOADER_SOLUTION_UNKNOWN_ERROR = 1035;

    /**
     * Network error during loading push messages.
     */
    public static final int DATALOADER_PUSH_MESSAGES_NETWORK_ERROR= 1036;

    /**
     * Push messages offline data not found.
     */
    public static final int DATALOADER_PUSH_MESSAGES_OFFLINE_DATA_NOT_FOUND= 1037;

    /**
     * User roles network error.
     */
    public static final int DATALOADER_USER_ROLES_NETWORK_ERROR= 1038;

    /**
     * User roles offline data not found.
     */
    public static final int DATALOADER_USER_ROLES_OFFLINE_DATA_NOT_FOUND= 1039;

    /**
     * The locations service is not available.
     */
    public static final int DATALOADER_LOCATIONS_SERVICE_NOT_AVAILABLE_ERROR= 1040;

    /**
     * Route layer network error.
     */
    public static final int DATALOADER_ROUTELAYER_NETWORK_ERROR= 1041;

    /**
     * Route layer offline data not found.
     */
    public static final int DATALOADER_ROUTELAYER_OFFLINE_DATA_NOT_FOUND= 1042;

    /**
     * Geometry network error.
     */
    public static final int DATALOADER_GEOMETRY_NETWORK_ERROR= 1043;

    /**
     * Geometry offline data not found.
     */
    public static final int DATALOADER_GEOMETRY_OFFLINE_DATA_NOT_FOUND= 1044;

    /**
     * Derived Wall network fetch error.
     */
    public static final int DATALOADER_DERIVED_WALL_NETWORK_ERROR= 1045;

    /**
     * Derived Extrusion network fetch error.
     */
    public static final int DATALOADER_DERIVED_EXTRUSION_NETWORK_ERROR= 1046;

    /**
     * An error occurred in the image provider.
     */
    public static final  int IMAGEPROVIDER_UNKNOWN_ERROR = 4000;

    /**
     * A request by the ImageProvider didn't end with a result.
     */
    public static final  int IMAGEPROVIDER_LOADER_NO_RESULT_ERROR = 4001;

    /**
     * The associated bitmap of the requested image was not found.
     */
    public static final  int IMAGEPROVIDER_MISSING_BITMAP_ERROR = 4002;

    /**
     * An undefined network error has occurred. Please take a look at the MIError for details.
     */
    public static final  int ROUTING_NETWORK_ERROR = 3001;

    /**
     * An unclassifiable error has occurred. Please take a look at the MIError for details.
     */
    public static final  int ROUTING_UNKNOWN_ERROR = 3002;

    /**
     * User is currently off-network AND we have no (suitable) offline data.
     */
    public static final  int ROUTING_OFF_NETWORK_AND_NO_OFFLINE_DATA = 3003;

    /**
     * User is currently off-network and an error occurred as we could not CALCULATE an internal
     * route. Please take a look at the MIError for further details.
     */
    public static final  int ROUTING_OFF_NETWORK_CANNOT_CALCULATE_INTERNAL_ROUTE = 3004;

    /**
     * User is currently off-network and an error occurred as we could not CREATE an internal
     * route. Please take a look at the MIError for further details.
     */
    public static final  int ROUTING_OFF_NETWORK_CANNOT_CREATE_INTERNAL_ROUTE = 3005;

    /**
     * No route found.
     */
    public static final  int ROUTING_ROUTE_NOT_FOUND = 3006;

    /**
     * Either origin or destination is null.
     */
    public static final  int ROUTING_EITHER_ORIGIN_OR_DESTINATION_IS_NULL = 3007;

    /**
     * Distance matrix response error.
     */
    public static final  int ROUTING_DISTANCE_MATRIX_RESPONSE_ERROR = 3008;

    /**
     * Exception occurred while parsing route result.
     */
    public static final  int ROUTING_ROUTE_RESULT_PARSE_ERROR = 3009;

    /**
     * Exception occurred while parsing distance matrix.
     */
    public static final  int ROUTING_DISTANCE_MATRIX_RESPONSE_PARSE_ERROR = 3010;

    /**
     * An undefined error occurred while trying to calculate the route entry/exit points to/from internal route.
     */
    public static final  int ROUTING_ENTRY_POINTS_ERROR = 3011;

    /**
     * The transit service is not available.
     */
    public static final  int ROUTING_TRANSIT_UNAVAILABLE = 3012;

    /**
     * FloorTiles Errors.
     */
    public static final int FLOORTILES_ERROR_1 = 2001;
    /**
     * The floor tiles codes run in sequence from 2001 to 2010.
     */
    public static final int FLOORTILES_ERROR_2 = 2002;
    public static final int FLOORTILES_HTTP_NOT_MODIFIED = 2003;
    public static final int FLOORTILES_HTTP_ERROR = 2004;
    public static final int FLOORTILES_ERROR_4 = 2005;
    public static final int FLOORTILES_EXTRACT_CANCELED = 2006;
    public static final int FLOORTILES_EXTRACT_ABORTED = 2007;
    public static final int FLOORTILES_CHECK_FOR_UPDATES_HTTP_STATUS_NOT_MODIFIED = 2008;
    public static final int FLOORTILES_CHECK_FOR_UPDATES_HTTP_STATUS_ERROR = 2009;
    public static final int FLOORTILES_CHECK_FOR_UPDATES_PARSE_ERROR = 2010;
    /**
     * LiveData - lost connection/ can not connect.
     */
    public static final int LIVEDATA_CONNECTION_LOST = 6000;
    /**
     * The live data codes run from 6000 to 6005.
     */
    public static final int LIVEDATA_CONNECTION_FAILED = 6001;
    public static final int LIVEDATA_SUBSCRIPTION_FAILED = 6002;
    public static final int LIVEDATA_UNSUBSCRIPTION_FAILED = 6003;
    public static final int LIVEDATA_NOT_MODIFIED = 6004;
    /**
     * LiveData - state call returned network failure.
     */
    public static final int LIVEDATA_STATE_NETWORK_FAILURE = 6005;

    /**
     * The HTTP codes form their own range, separate from the area-specific network errors.
     */
    public static final int HTTP_UNHANDLED_CODE = 8000;
    public static final int HTTP_SERVER_ERROR_CODE = 8001;
    public static final int HTTP_CLIENT_ERROR_CODE = 8002;

    /**
     * Location Data Sources
     */
    public static final int DATALOADER_LOCATION_DATA_SOURCES_ERROR = 5000;
    /**
     * The location data source codes share the 5000 range.
     */
    public static final int DATALOADER_LOCATION_DATA_SOURCES_INVALID_SOURCE_ID = 5001;
    public static final int DATALOADER_DEFAULT_LOCATION_DATA_SOURCES_BFV_DATA_NOT_AVAILABLE = 5002;

    /**
     * Booking service network error.
     */
    public static final  int BOOKING_SERVICE_NETWORK_ERROR = 7000;

    /**
     * The booking service returned invalid/unsupported responses.
     */
    public static final  int BOOKING_SERVICE_DATA_ERROR = 7001;

    /**
     * Bad request to the booking service.
     */
    public static final  int BOOKING_SERVICE_BAD_REQUEST_ERROR = 7002;

    /**
     * A status of 0 is left out of both string forms. The message defaults to empty so that the
     * isEmpty checks below take the code-only path.
     */
    public int status = 0;
    public int code = 0;
    public Object tag;
    public String message = "";

    private MIError() {
    }

    /**
     * The stored code and message come from the enum that MIErrorEnum.getEnum returns for the
     * argument, not from the argument directly.
     */
    public MIError(@MISDKErrorCode int code) {
        this();
        MIErrorEnum error = MIErrorEnum.getEnum(code);
        this.code = error.getCode();
        this.message = error.getMessage();
    }

    /**
     * The message is stored as given and may be null or empty. The formatters check for this with
     * TextUtils.isEmpty.
     */
    public MIError(@MISDKErrorCode int code, String message) {
        this.code = MIErrorEnum.getEnum(code).getCode();
        this.message = message;
    }

    public MIError(MIErrorEnum errorEnum) {
        this();
        code = errorEnum.getCode();
        message = errorEnum.getMessage();
    }

    /**
     * Copies status, code and message only. The tag is not carried over, so the copy's tag is
     * null.
     */
    public MIError(MIError mpError) {
        this.status = mpError.status;
        this.code = mpError.code;
        this.message = mpError.message;
    }

    public MIError(MIErrorEnum errorEnum, String errMsg) {
        this();
        this.code = errorEnum.getCode();
        this.message = errMsg;
    }

    public MIError(@MISDKErrorCode int errorCode, int status) {
        this();
        MIErrorEnum error = MIErrorEnum.getEnum(errorCode);
        this.code = error.getCode();
        this.message = error.getMessage();
        this.status = status;
    }

    public MIError(MIErrorEnum errorEnum, int status) {
        this();
        this.code = errorEnum.getCode();
        this.message = errorEnum.getMessage();
        this.status = status;
    }

    /**
     * Unlike the other int constructors, the code is stored as given without going through
     * MIErrorEnum, so a value with no enum entry is kept unchanged.
     */
    public MIError(@MISDKErrorCode int code, String msg, int status) {
        this();
        this.code = code;
        this.message = msg;
        this.status = status;
    }

    public MIError(MIErrorEnum errorEnum, String errMsg, int status) {
        this();
        this.code = errorEnum.getCode();
        this.message = errMsg;
        this.status = status;
    }

    /**
     * Builds one error from many. The list itself must not be null, but null entries are skipped.
     * Each entry is written on its own line after a leading '\n', so a non-empty result always
     * starts with a line break. The code is stored exactly as passed.
     */
    public MIError(@MISDKErrorCode int code, List<MIError> errors) {
        this();
        this.code = code;

        StringBuilder errorS;

        if (!errors.isEmpty()) {
            errorS = new StringBuilder();
            for (int i = 0, len = errors.size(); i < len; i++) {
                MIError error = errors.get(i);
                if (error != null) {
                    // An entry whose code is NO_ERROR adds an empty string here, but its line
                    // break is still added.
                    errorS.append('\n').append(error.asString());    // add line-breaks
                }
            }
        }
        else{
            // An empty list still produces a non-empty message, so callers never see a blank
            // composite error.
            errorS = new StringBuilder("Empty error list?");
        }

        this.message = errorS.toString();
    }

    /**
     * Same as the int list constructor, using the enum's code.
     */
    public MIError(MIErrorEnum errorEnum, List<MIError> errors) {
        this(errorEnum.getCode(), errors);
    }

    /**
     * Builds the one-line form used inside composite messages. It returns an empty string for
     * NO_ERROR. The message is shown alone when it equals the enum text, ignoring case. Otherwise
     * it is prefixed with "code=", the numeric code and the enum text.
     */
    private String asString() {
        String finalS = "";
        if (this.code != NO_ERROR){
            MIErrorEnum error_ = MIErrorEnum.getEnum(this.code);

            // The isEmpty check comes first so that equalsIgnoreCase is never called on a null
            // message.
            if (!TextUtils.isEmpty(message) && message.equalsIgnoreCase(error_.getMessage())) {
                finalS = message;
            } else if (!TextUtils.isEmpty(message)) {
                finalS = new StringBuilder("code=").append(this.code).append(": ").append(error_.getMessage()).append(", ").append(message).toString();
            } else {
                finalS = new StringBuilder("code=").append(this.code).append(": ").append(error_.getMessage()).toString();
            }

            // A status of 0 is treated as "no HTTP status". For example, status 404 appends ",
            // (HTTP)status= 404".
            if (this.status != 0) {
                finalS = finalS + ", (HTTP)status= " + this.status;
            }
        }
        return finalS;
    }

    /**
     * The readable form is used only in developer mode and for a non-zero code. In every other
     * case this falls back to Object.toString.
     */
    @Override
    public String toString() {

        if (MPDebugLog.isDeveloperMode() && code != NO_ERROR) {
            MIErrorEnum error_ = MIErrorEnum.getEnum(this.code);
            String finalS;

            if (!TextUtils.isEmpty(message) && message.equalsIgnoreCase(error_.getMessage())) {
                finalS = message;
            } else {
                // Example output for code 1001 with a custom message: "code=1001: <enum text>,
                // <custom message>".
                finalS = new StringBuilder("code=").append(error_.getCode()).append(": ").append(error_.getMessage()).append(", ").append(message).toString();
            }

            if (status != 0) {
                finalS = finalS + ", (HTTP)status= " + status;
            }

            return finalS;
        }

        return super.toString();
    }

}
