package map.internal;

import android.os.IInterface;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import dynamic.ObjectWrapper;

/**
 * Each method returns the update as an ObjectWrapper. MapDelegate's moveCamera and animateCamera
 * take that type.
 */
public interface CameraUpdateFactoryDelegate extends IInterface {
    ObjectWrapper newCameraPosition(CameraPosition cameraPosition);

    ObjectWrapper newLatLng(LatLng latLng);

    ObjectWrapper newLatLngBounds(LatLngBounds latLngBounds, int i);

    ObjectWrapper newLatLngBounds(LatLngBounds latLngBounds, int i, int i2, int i3);

    ObjectWrapper newLatLngZoom(LatLng latLng, float f);
}
