// Stand-in for the Google Maps SDK's IMarkerDelegate converter com.google.android.gms.internal.maps.zzac.
package com.google.android.gms.internal.maps;

import android.os.IBinder;
import android.os.IInterface;

public final class zzac {
    private static final String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IMarkerDelegate";

    private zzac() {
    }

    /**
     * The handle behind a binder: the local object itself, or a proxy for a remote one.
     */
    public static zzad zzb(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof zzad) {
            return (zzad) local;
        }
        return new Proxy(binder);
    }

    private static final class Proxy extends zza implements zzad {
        Proxy(IBinder binder) {
            super(binder, DESCRIPTOR);
        }
    }
}
