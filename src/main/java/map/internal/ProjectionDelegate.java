package map.internal;

import android.os.IInterface;

import com.google.android.gms.maps.model.LatLng;

import dynamic.ObjectWrapper;
import model.VisibleRegion;

/**
 * Screen points travel as ObjectWrapper, and map coordinates as LatLng.
 */
public interface ProjectionDelegate extends IInterface {
    ObjectWrapper toScreenLocation(LatLng latLng);

    VisibleRegion getVisibleRegion();

    LatLng fromScreenLocation(ObjectWrapper objectWrapper);
}
