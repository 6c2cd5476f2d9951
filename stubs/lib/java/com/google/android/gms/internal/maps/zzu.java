// Stand-in for the Google Maps SDK's IIndoorBuildingDelegate handle type com.google.android.gms.internal.maps.zzu.
package com.google.android.gms.internal.maps;

import android.os.IInterface;

/**
 * Binder handle to an indoor building of the map.
 */
public interface zzu extends IInterface {
}
