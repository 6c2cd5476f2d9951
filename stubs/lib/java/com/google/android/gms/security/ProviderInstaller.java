// Stand-in for Google Play services' com.google.android.gms.security.ProviderInstaller.
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

/**
 * Would install the security provider shipped with Google Play services. There are no Play
 * services on this host, so it always reports them missing.
 */
public final class ProviderInstaller {
    /** The status code for "service missing". */
    private static final int SERVICE_MISSING = 1;

    private ProviderInstaller() {
    }

    public static void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
        throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
    }
}
