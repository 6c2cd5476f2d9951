/*
 * Callback receiving the tapped point of interest as a PointOfInterest value.
 */
package map.internal;

import android.os.IInterface;

import com.google.android.gms.maps.model.PointOfInterest;

public interface OnPoiClickListener extends IInterface {
    void onPoiClick(PointOfInterest pointOfInterest);
}
