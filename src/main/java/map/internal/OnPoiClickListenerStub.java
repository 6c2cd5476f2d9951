/*
 * Receiving stub for point-of-interest taps: code 1 unpacks a PointOfInterest from the request
 * through its CREATOR and passes it to onPoiClick. This differs from the marker and polygon stubs,
 * which read a binder instead. Other codes return false.
 */
package map.internal;

import android.os.Parcel;

import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;

import com.google.android.gms.maps.model.PointOfInterest;

public abstract class OnPoiClickListenerStub extends zzb implements OnPoiClickListener {
    public OnPoiClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnPoiClickListener");
    }

    @Override
    protected final boolean zza(int i, Parcel parcel, Parcel parcel2, int i2) {
        if (i != 1) {
            return false;
        }
        PointOfInterest pointOfInterest = (PointOfInterest) zzc.zza(parcel, PointOfInterest.CREATOR);
        zzc.zzc(parcel);
        onPoiClick(pointOfInterest);
        parcel2.writeNoException();
        return true;
    }
}
