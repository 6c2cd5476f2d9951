package com.quadarix.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Used to check connectivity status.
 */
class ConnectivityChecker {
    /**
     * Uses HttpClient2's name, so these logs appear under that tag.
     */
    static final String TAG = HttpClient2.class.getSimpleName();

    /**
     * Process-wide and true by default; every isOnline call reads it.
     */
    private static boolean allowedToDownload = true;

    /**
     * Sets whether downloading data is allowed.
     */
    static void setAllowedToDownload(boolean allow) {
        allowedToDownload = allow;
    }

    /**
     * Checks whether downloading data is allowed.
     */
    static boolean isAllowedToDownload() {
        return allowedToDownload;
    }

    /**
     * Retrieves the network connectivity status.
     * Falls back to the QuadaRix context when no context is given.
     * <p>Note: To use this functionality, "android.permission.ACCESS_NETWORK_STATE" needs to be included within the AndroidManifest of the project */
    static boolean isOnline(Context c) {
        // The switch is checked before any network query; when downloads are off, the device is
        // reported as offline.
        if (!allowedToDownload) {
            MPDebugLog.LogD(TAG, "\nisOnline(): online check invoked but denied because QuadaRix.sIsAllowedToDownloadData is set to FALSE\n");
            return false;
        }

        boolean connected = false;
        try {
            // When neither context is available, the result stays false.
            if (c == null) {
                c = QuadaRix.getContext();
            }
            if (c != null) {
                ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
                Network network = cm.getActiveNetwork();
                if (network == null) {
                    return false;
                }
                NetworkCapabilities nc = cm.getNetworkCapabilities(network);
                if (nc != null) {
                    // Only these four transports count as online. A network with any other
                    // transport alone is reported offline, as it is when no capabilities are
                    // returned.
                    if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                            || nc.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                        connected = true;
                    } else {
                        connected = false;
                    }
                }
            }
        } catch (Exception e) {
            // On failure the result is whatever was set before the exception, normally false.
            MPDebugLog.LogE(TAG, "Failed network availability checking!");
        }

        return connected;
    }
}
