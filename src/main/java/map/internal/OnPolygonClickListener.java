/*
 * Polygon tap callback receiving the zzag handle that MapDelegate.addPolygon returns.
 */
package map.internal;

import android.os.IInterface;

import com.google.android.gms.internal.maps.zzag;

public interface OnPolygonClickListener extends IInterface {
    void onPolygonClick(zzag polygon);
}
