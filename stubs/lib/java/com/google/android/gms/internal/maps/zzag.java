// Stand-in for the Google Maps SDK's IPolygonDelegate handle type com.google.android.gms.internal.maps.zzag.
package com.google.android.gms.internal.maps;

import android.os.IInterface;

/**
 * Binder handle to a polygon of the map.
 */
public interface zzag extends IInterface {
}
