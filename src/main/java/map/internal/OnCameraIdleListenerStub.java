/*
 * Receiving stub for camera-idle events: code 1 carries no arguments and calls onCameraIdle, which
 * the subclass supplies through LocationsResult. Any other code returns false.
 */
package map.internal;

import android.os.Parcel;

import com.google.android.gms.internal.maps.zzb;

public abstract class OnCameraIdleListenerStub extends zzb implements LocationsResult {
    public OnCameraIdleListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraIdleListener");
    }

    @Override
    protected final boolean zza(int i, Parcel parcel, Parcel parcel2, int i2) {
        if (i != 1) {
            return false;
        }
        onCameraIdle();
        parcel2.writeNoException();
        return true;
    }
}
