package map.internal;

import android.os.IInterface;

import com.google.android.gms.internal.maps.zzaj;

/**
 * Binder listener for polyline clicks. OnPolylineClickListenerStub calls it for code 1.
 */
public interface OnPolylineClickListener extends IInterface {
    void onPolylineClick(zzaj polyline);
}
