// Stand-in for the Google Maps SDK's IPolylineDelegate handle type com.google.android.gms.internal.maps.zzaj.
package com.google.android.gms.internal.maps;

import android.os.IInterface;

/**
 * Binder handle to a polyline of the map.
 */
public interface zzaj extends IInterface {
}
