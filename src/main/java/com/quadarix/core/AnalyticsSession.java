/*
 * Collects device and host-app details once at construction and records session identity and
 * timing, with each field bound to a JSON key through Gson's SerializedName so the object can be
 * serialized as a whole. The device, component and host-application fields are final and are
 * filled from the Context and android.os.Build. The session id and timestamps stay null until
 * startSession and endSession are called.
 */
package com.quadarix.core;

import android.content.Context;
import android.os.Build;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * Information about the current analytics session.
 */
class AnalyticsSession {

    @SerializedName(value = "sessionId")
    private String sessionId;

    @SerializedName(value = "sessionStartDate")
    private String sessionStartDate;

    @SerializedName(value = "sessionEnd")
    private String sessionEnd;

    /**
     * Final and fixed at null, so no instance ever holds a user agent value.
     */
    @SerializedName(value = "deviceUserAgent")
    private final String deviceUserAgent = null;

    @SerializedName(value = "deviceModel")
    private final String deviceModel;

    @SerializedName(value = "deviceBrand")
    private final String deviceBrand;

    @SerializedName(value = "deviceType")
    private final String deviceType;

    @SerializedName(value = "deviceOS")
    private String deviceOS = "android";

    @SerializedName(value = "deviceOSVersion")
    private final String deviceOSVersion;

    @SerializedName(value = "component")
    private final String component;

    @SerializedName(value = "componentVersion")
    private final String componentVersion;


    @SerializedName(value = "hostApplicationName")
    private final String hostApplicationName;

    AnalyticsSession(final Context context) {
        component = "android SDK";
        componentVersion = MPSDKVersion.getSDKVersion();
        deviceModel = Build.MODEL;
        deviceBrand = Build.MANUFACTURER;
        deviceType = MapUtils.isTablet(context) ? "tablet" : "mobile";
        // The OS version is the numeric API level, such as "33", not the release name.
        deviceOSVersion = String.valueOf(Build.VERSION.SDK_INT);
        hostApplicationName = context.getPackageName();
    }

    /**
     * Start the analytics session recording. Create a new session ID, and get start time.
     */
    void startSession() {
        // Each call overwrites both the start date and the id, so calling it again starts a fresh
        // session rather than resuming one; endSession leaves the id as it is.
        sessionStartDate = DateUtils.formatNowIso8601();
        sessionId = UUID.randomUUID().toString();
    }

    /**
     * End the analytics session, recording the end time for the session.
     */
    void endSession() {
        sessionEnd = DateUtils.formatNowIso8601();
    }

}
