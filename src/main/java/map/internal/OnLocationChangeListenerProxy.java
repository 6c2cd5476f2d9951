/*
 * Client-side binder proxy: passes the binder and the OnLocationChangeListener interface
 * descriptor to its base class, and adds nothing else.
 */
package map.internal;

import android.os.IBinder;

import com.google.android.gms.internal.maps.zza;

/**
 * Client side of a remote OnLocationChangeListener.
 */
public final class OnLocationChangeListenerProxy extends zza implements OnLocationChangeListener {
    OnLocationChangeListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.IOnLocationChangeListener");
    }
}
