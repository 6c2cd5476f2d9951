/*
 * Receiving stub for polyline taps: code 1 reads one strong binder, converts it with zzai.zzb into
 * the zzaj type that MapDelegate.addPolyline returns and calls onPolylineClick. Other codes return
 * false without writing a reply.
 */
package map.internal;

import android.os.Parcel;

import com.google.android.gms.internal.maps.zzai;
import com.google.android.gms.internal.maps.zzaj;
import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;

public abstract class OnPolylineClickListenerStub extends zzb implements OnPolylineClickListener {
    public OnPolylineClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnPolylineClickListener");
    }

    @Override
    protected final boolean zza(int i, Parcel parcel, Parcel parcel2, int i2) {
        if (i != 1) {
            return false;
        }
        zzaj polyline = zzai.zzb(parcel.readStrongBinder());
        zzc.zzc(parcel);
        onPolylineClick(polyline);
        parcel2.writeNoException();
        return true;
    }
}
