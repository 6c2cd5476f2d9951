// Stand-in for the Google Maps SDK's ICircleDelegate handle type com.google.android.gms.internal.maps.zzl.
package com.google.android.gms.internal.maps;

import android.os.IInterface;

/**
 * Binder handle to a circle of the map.
 */
public interface zzl extends IInterface {
}
