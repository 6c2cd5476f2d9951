/*
 * Receiving side of the location-source binder: it decodes incoming requests and forwards them to
 * the abstract LocationSourceDelegate methods a subclass supplies. Code 1 sets the listener, code
 * 2 deactivates, and any other code returns false.
 */
package map.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;

public abstract class LocationSourceDelegateStub extends zzb implements LocationSourceDelegate {
    public LocationSourceDelegateStub() {
        super("com.google.android.gms.maps.internal.ILocationSourceDelegate");
    }

    @Override
    protected final boolean zza(int i, Parcel parcel, Parcel parcel2, int i2) {
        if (i == 1) {
            IBinder readStrongBinder = parcel.readStrongBinder();
            OnLocationChangeListener onLocationChangeListenerProxy;
            // A null binder is passed through as a null listener rather than wrapped.
            if (readStrongBinder == null) {
                onLocationChangeListenerProxy = null;
            } else {
                // When the binder is a local object implementing the listener interface,
                // queryLocalInterface returns it directly and no proxy is built. A remote binder
                // is wrapped in an OnLocationChangeListenerProxy.
                IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.maps.internal.IOnLocationChangeListener");
                if (queryLocalInterface instanceof OnLocationChangeListener) {
                    onLocationChangeListenerProxy = (OnLocationChangeListener) queryLocalInterface;
                } else {
                    onLocationChangeListenerProxy = new OnLocationChangeListenerProxy(readStrongBinder);
                }
            }
            zzc.zzc(parcel);
            setOnLocationChangeListener(onLocationChangeListenerProxy);
        } else if (i != 2) {
            return false;
        } else {
            deactivate();
        }
        parcel2.writeNoException();
        return true;
    }
}
