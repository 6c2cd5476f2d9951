package com.quadarix.core;

/**
 * Class for checking the version of the SDK.
 * @hidden
 */
public class MPSDKVersion {

    /**
     * Fixed literals; getSDKVersionCode returns the numeric code paired with this name.
     */
    public static String getSDKVersion() { return "4.3.1"; }

    public static int getSDKVersionCode() { return 566; }
}
