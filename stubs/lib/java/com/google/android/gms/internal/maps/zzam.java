// Stand-in for the Google Maps SDK's ITileOverlayDelegate handle type com.google.android.gms.internal.maps.zzam.
package com.google.android.gms.internal.maps;

import android.os.IInterface;

/**
 * Binder handle to a tile overlay of the map.
 */
public interface zzam extends IInterface {
}
