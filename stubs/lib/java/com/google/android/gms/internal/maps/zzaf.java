// Stand-in for the Google Maps SDK's IPolygonDelegate converter com.google.android.gms.internal.maps.zzaf.
package com.google.android.gms.internal.maps;

import android.os.IBinder;
import android.os.IInterface;

public final class zzaf {
    private static final String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IPolygonDelegate";

    private zzaf() {
    }

    /**
     * The handle behind a binder: the local object itself, or a proxy for a remote one.
     */
    public static zzag zzb(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof zzag) {
            return (zzag) local;
        }
        return new Proxy(binder);
    }

    private static final class Proxy extends zza implements zzag {
        Proxy(IBinder binder) {
            super(binder, DESCRIPTOR);
        }
    }
}
