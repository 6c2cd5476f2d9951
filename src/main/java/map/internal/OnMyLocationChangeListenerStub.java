/*
 * Receiving stub for location updates: code 1 reads one strong binder, wraps it with
 * IObjectWrapper.Stub.asInterface and passes the wrapper to onMyLocationChanged. Other codes
 * return false.
 */
package map.internal;

import android.os.Parcel;

import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;

import com.google.android.gms.dynamic.IObjectWrapper;

public abstract class OnMyLocationChangeListenerStub extends zzb implements OnMyLocationChangeListener {
    public OnMyLocationChangeListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMyLocationChangeListener");
    }

    @Override
    protected final boolean zza(int i, Parcel parcel, Parcel parcel2, int i2) {
        if (i != 1) {
            return false;
        }
        // The location arrives as a binder wrapped in IObjectWrapper, not as a parcelled value.
        IObjectWrapper location = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        zzc.zzc(parcel);
        onMyLocationChanged(location);
        // Only the no-exception header is written back, since the callback returns nothing.
        parcel2.writeNoException();
        return true;
    }
}
