/*
 * Receiving stub for info-window clicks: code 1 reads one strong binder, turns it into a zzad
 * marker handle with zzac.zzb and passes it to onInfoWindowClick from OnInfoWindowClickListener.
 * Any other code returns false and writes nothing.
 */
package map.internal;

import android.os.Parcel;

import com.google.android.gms.internal.maps.zzac;
import com.google.android.gms.internal.maps.zzad;
import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;

public abstract class OnInfoWindowClickListenerStub extends zzb implements OnInfoWindowClickListener {
    public OnInfoWindowClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnInfoWindowClickListener");
    }

    @Override
    protected final boolean zza(int i, Parcel parcel, Parcel parcel2, int i2) {
        if (i != 1) {
            return false;
        }
        zzad marker = zzac.zzb(parcel.readStrongBinder());
        zzc.zzc(parcel);
        onInfoWindowClick(marker);
        parcel2.writeNoException();
        return true;
    }
}
