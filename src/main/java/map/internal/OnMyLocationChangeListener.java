/*
 * Location update callback; the location arrives wrapped in an IObjectWrapper.
 */
package map.internal;

import android.os.IInterface;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface OnMyLocationChangeListener extends IInterface {
    void onMyLocationChanged(IObjectWrapper objectWrapper);
}
