package map.internal;

import android.os.IInterface;

import com.google.android.gms.internal.maps.zzad;

/**
 * Binder listener for info window clicks. OnInfoWindowClickListenerStub calls it for code 1.
 */
public interface OnInfoWindowClickListener extends IInterface {
    void onInfoWindowClick(zzad marker);
}
