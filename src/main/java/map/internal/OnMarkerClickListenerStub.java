/*
 * Receiving stub for marker taps: code 1 reads the marker binder, converts it with zzac.zzb and
 * calls onMarkerClick. Other codes return false.
 */
package map.internal;

import android.os.Parcel;

import com.google.android.gms.internal.maps.zzac;
import com.google.android.gms.internal.maps.zzad;
import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;

public abstract class OnMarkerClickListenerStub extends zzb implements OnMarkerClickListener {
    public OnMarkerClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMarkerClickListener");
    }

    @Override
    protected final boolean zza(int i, Parcel parcel, Parcel parcel2, int i2) {
        boolean onMarkerClick;
        if (i != 1) {
            return false;
        }
        zzad marker = zzac.zzb(parcel.readStrongBinder());
        zzc.zzc(parcel);
        onMarkerClick = onMarkerClick(marker);
        parcel2.writeNoException();
        // The result goes after the no-exception header as an int, with true as 1 and false as 0,
        // because the caller reads the reply in write order.
        parcel2.writeInt(onMarkerClick ? 1 : 0);
        return true;
    }
}
