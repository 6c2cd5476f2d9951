/*
 * Marker drag callbacks for the start, each move and the end, all given the zzad handle.
 */
package map.internal;

import android.os.IInterface;

import com.google.android.gms.internal.maps.zzad;

public interface OnMarkerDragListener extends IInterface {
    void onMarkerDrag(zzad marker);

    void onMarkerDragEnd(zzad marker);

    void onMarkerDragStart(zzad marker);
}
