package com.quadarix.core;

import android.text.TextUtils;
import android.util.Log;

public class MPDebugLog {

    private static boolean sDeveloperMode = false;
    /**
     * DEFAULT_GENERAL_TAG is a compile-time constant, so reading it before its declaration still
     * gives "MI_SDK_".
     */
    static String             sGeneralTag = MPDebugLog.DEFAULT_GENERAL_TAG;
    static final String       DEFAULT_GENERAL_TAG = "MI_SDK_";
    static final boolean      ENABLE_ASSERTIONS   = true;

    /**
     * This only filters. Nothing is logged unless developer mode is on.
     */
    private static int sLogLevel   = Log.VERBOSE; // Log this level, and higher
    private static boolean sRenderAll = false;

    /** When developerMode is ON, assertion failures will throw assertion error.
     * Default is OFF.
     *
     * @param mode Expression of DeveloperMode
     * @param generalTag Log Tag
     *
     */
    public static void enableDeveloperMode(boolean mode, String generalTag){
        sDeveloperMode = mode;
        // A null or empty tag falls back to the default prefix. The one-argument overload
        // therefore resets any custom prefix.
        sGeneralTag = TextUtils.isEmpty(generalTag) ? DEFAULT_GENERAL_TAG : generalTag;
    }
    public static void enableDeveloperMode(boolean mode){
        enableDeveloperMode(mode, null);
    }

    private MPDebugLog() {
    }

    public static void LogD(String tag, String msg) {
        if (isDeveloperMode() && (sLogLevel <= Log.DEBUG)) {
            // The prefix is prepended to the tag, so "k0" logs as "MI_SDK_k0" with the default
            // prefix.
            Log.d(sGeneralTag + tag, msg);
        }
    }

    public static void LogE(String tag, String msg) {
        if (isDeveloperMode() && (sLogLevel <= Log.ERROR)) {
            Log.e(sGeneralTag + tag, msg);
        }
    }

    public static void LogI(String tag, String msg) {
        if (isDeveloperMode() && (sLogLevel <= Log.INFO)) {
            Log.i(sGeneralTag + tag, msg);
        }
    }

    public static void LogW(String tag, String msg) {
        if (isDeveloperMode() && (sLogLevel <= Log.WARN)) {
            Log.w(sGeneralTag + tag, msg);
        }
    }

    /** Perform an assertion, which requires isDeveloperMode().
     *
     * @param condition The condition to assert.
     *
     */
    public static void Assert(boolean condition)
    {
        if (isDeveloperMode() && !condition)
        {
            // The general tag is used as the assertion message.
            Assert(condition, ""+sGeneralTag);
        }
    }

    /** Perform an assertion, which requires isDeveloperMode().
     *
     * @param condition The condition to assert.
     * @param logTag    Description of the condition to log.
     *
     */
    public static void Assert(boolean condition, String logTag)
    {
        if (isDeveloperMode() && !condition)
        {
            AssertionError error = new AssertionError(logTag);
            Log.println(Log.ASSERT, sGeneralTag, "ASSERT FAIL: " + logTag);
            Log.println(Log.ASSERT, sGeneralTag, Log.getStackTraceString(error));
            // The error is thrown only in developer mode. Otherwise a failed assertion does
            // nothing.
            throw error;
        }
    }

    /** Sets the log level (ie, the lowest level of Level to allow through)
     * Default is #Log.VERBOSE
     * @param level The level to set
     * @see Log
     */
    public static void SetLogLevel(int level){
        sLogLevel = level;
    }

    /**
     * Indicates whether developer mode is enabled. Logging and assertions are only active
     * in developer mode.
     *
     * @return Returns true if developer mode is enabled, false otherwise
     */
    public static boolean isDeveloperMode() {
        return sDeveloperMode;
    }

    /**
     * Indicates whether the app is running RenderAll mode.
     * 
     * Setting to true indicates that the app should render all data for every update.
     *
     * @return False by default
     */
    public static boolean isRenderAll() {
        return sRenderAll;
    }

    /**
     * Set to true to indicate to the app that it should render all data for every update.
     *
     * @param renderAll The indicator for rendering all.
     */
    public static void enableRenderAll(boolean renderAll) {
        MPDebugLog.sRenderAll = renderAll;
    }

    public static void setCustomTagPrefix(String tag) {
        // Unlike enableDeveloperMode, there is no fallback here. A null or empty prefix is stored
        // as given.
        sGeneralTag = tag;
    }

}
