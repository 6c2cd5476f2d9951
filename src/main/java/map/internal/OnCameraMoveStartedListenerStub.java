/*
 * Receiving stub for move-start events: code 1 reads one int from the request and hands it
 * unchanged to onCameraMoveStarted. Other codes return false.
 */
package map.internal;

import android.os.Parcel;

import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;

public abstract class OnCameraMoveStartedListenerStub extends zzb implements OnCameraMoveStartedListener {
    public OnCameraMoveStartedListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraMoveStartedListener");
    }

    @Override
    protected final boolean zza(int i, Parcel parcel, Parcel parcel2, int i2) {
        if (i != 1) {
            return false;
        }
        // The int is the only argument, read first because the request parcel is consumed in write
        // order.
        int readInt = parcel.readInt();
        zzc.zzc(parcel);
        onCameraMoveStarted(readInt);
        parcel2.writeNoException();
        return true;
    }
}
