package map.internal;

import android.os.IInterface;

import dynamic.ObjectWrapper;

public interface OnMyLocationChangeListener extends IInterface {
    /**
     * The argument is the location exactly as the stub received it, still wrapped.
     */
    void onMyLocationChanged(ObjectWrapper objectWrapper);
}
