// Stand-in for the Google Maps SDK's IIndoorBuildingDelegate converter com.google.android.gms.internal.maps.zzt.
package com.google.android.gms.internal.maps;

import android.os.IBinder;
import android.os.IInterface;

public final class zzt {
    private static final String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IIndoorBuildingDelegate";

    private zzt() {
    }

    /**
     * The handle behind a binder: the local object itself, or a proxy for a remote one.
     */
    public static zzu zzb(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof zzu) {
            return (zzu) local;
        }
        return new Proxy(binder);
    }

    private static final class Proxy extends zza implements zzu {
        Proxy(IBinder binder) {
            super(binder, DESCRIPTOR);
        }
    }
}
