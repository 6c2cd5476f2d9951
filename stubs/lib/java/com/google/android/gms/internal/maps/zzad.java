// Stand-in for the Google Maps SDK's IMarkerDelegate handle type com.google.android.gms.internal.maps.zzad.
package com.google.android.gms.internal.maps;

import android.os.IInterface;

/**
 * Binder handle to a marker of the map.
 */
public interface zzad extends IInterface {
}
