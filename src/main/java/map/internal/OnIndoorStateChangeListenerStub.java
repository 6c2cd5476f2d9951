/*
 * Receiving stub that splits indoor events by code and replies with only the no-exception header.
 */
package map.internal;

import android.os.Parcel;

import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.internal.maps.zzu;

public abstract class OnIndoorStateChangeListenerStub extends zzb implements OnIndoorStateChangeListener {
    public OnIndoorStateChangeListenerStub() {
        super("com.google.android.gms.maps.internal.IOnIndoorStateChangeListener");
    }

    @Override
    protected final boolean zza(int i, Parcel parcel, Parcel parcel2, int i2) {
        // Code 1 is level activation and carries no arguments. Code 2 reads a building binder and
        // converts it through zzt.zzb into zzu before calling onIndoorBuildingFocused. Other codes
        // return false.
        if (i == 1) {
            onIndoorLevelActivated();
        } else if (i != 2) {
            return false;
        } else {
            zzu building = zzt.zzb(parcel.readStrongBinder());
            zzc.zzc(parcel);
            onIndoorBuildingFocused(building);
        }
        parcel2.writeNoException();
        return true;
    }
}
