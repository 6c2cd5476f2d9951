/*
 * Receiving stub for polygon taps: code 1 reads one strong binder, converts it with zzaf.zzb into
 * a zzag handle and calls onPolygonClick. The reply holds only the no-exception header, and other
 * codes return false.
 */
package map.internal;

import android.os.Parcel;

import com.google.android.gms.internal.maps.zzaf;
import com.google.android.gms.internal.maps.zzag;
import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;

public abstract class OnPolygonClickListenerStub extends zzb implements OnPolygonClickListener {
    public OnPolygonClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnPolygonClickListener");
    }

    @Override
    protected final boolean zza(int i, Parcel parcel, Parcel parcel2, int i2) {
        if (i != 1) {
            return false;
        }
        zzag polygon = zzaf.zzb(parcel.readStrongBinder());
        zzc.zzc(parcel);
        onPolygonClick(polygon);
        parcel2.writeNoException();
        return true;
    }
}
