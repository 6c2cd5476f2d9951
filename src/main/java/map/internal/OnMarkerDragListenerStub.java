/*
 * Receiving stub that routes marker drag events by code. Each handled code reads one marker
 * binder, converts it with zzac.zzb and replies with only the no-exception header.
 */
package map.internal;

import android.os.Parcel;

import com.google.android.gms.internal.maps.zzac;
import com.google.android.gms.internal.maps.zzad;
import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;

public abstract class OnMarkerDragListenerStub extends zzb implements OnMarkerDragListener {
    public OnMarkerDragListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMarkerDragListener");
    }

    @Override
    protected final boolean zza(int i, Parcel parcel, Parcel parcel2, int i2) {
        // The codes are not in event order: 1 is onMarkerDrag, 2 is onMarkerDragStart and 3 is
        // onMarkerDragEnd. Any other code returns false.
        if (i == 1) {
            zzad marker = zzac.zzb(parcel.readStrongBinder());
            zzc.zzc(parcel);
            onMarkerDrag(marker);
        } else if (i == 2) {
            zzad marker = zzac.zzb(parcel.readStrongBinder());
            zzc.zzc(parcel);
            onMarkerDragStart(marker);
        } else if (i != 3) {
            return false;
        } else {
            zzad marker = zzac.zzb(parcel.readStrongBinder());
            zzc.zzc(parcel);
            onMarkerDragEnd(marker);
        }
        parcel2.writeNoException();
        return true;
    }
}
