// Stand-in for the Google Maps SDK's IPolylineDelegate converter com.google.android.gms.internal.maps.zzai.
package com.google.android.gms.internal.maps;

import android.os.IBinder;
import android.os.IInterface;

public final class zzai {
    private static final String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IPolylineDelegate";

    private zzai() {
    }

    /**
     * The handle behind a binder: the local object itself, or a proxy for a remote one.
     */
    public static zzaj zzb(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof zzaj) {
            return (zzaj) local;
        }
        return new Proxy(binder);
    }

    private static final class Proxy extends zza implements zzaj {
        Proxy(IBinder binder) {
            super(binder, DESCRIPTOR);
        }
    }
}
