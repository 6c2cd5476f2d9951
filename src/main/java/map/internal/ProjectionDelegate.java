package map.internal;

import android.os.IInterface;

import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Screen points travel as IObjectWrapper, and map coordinates as LatLng.
 */
public interface ProjectionDelegate extends IInterface {
    IObjectWrapper toScreenLocation(LatLng latLng);

    VisibleRegion getVisibleRegion();

    LatLng fromScreenLocation(IObjectWrapper objectWrapper);
}
