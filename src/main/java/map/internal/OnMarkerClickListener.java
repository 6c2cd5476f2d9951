/*
 * Marker tap callback whose boolean result is sent back to the caller.
 */
package map.internal;

import android.os.IInterface;

import com.google.android.gms.internal.maps.zzad;

public interface OnMarkerClickListener extends IInterface {
    boolean onMarkerClick(zzad marker);
}
