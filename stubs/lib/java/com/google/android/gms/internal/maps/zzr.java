// Stand-in for the Google Maps SDK's IGroundOverlayDelegate handle type com.google.android.gms.internal.maps.zzr.
package com.google.android.gms.internal.maps;

import android.os.IInterface;

/**
 * Binder handle to a ground overlay of the map.
 */
public interface zzr extends IInterface {
}
