/*
 * Contract of a remote map covering camera control, shape and overlay creation, display settings
 * and registration of event listeners. Camera moves take the IObjectWrapper produced by
 * CameraUpdateFactoryDelegate. The add methods return handles whose types match what the click and
 * drag listeners later receive, so a marker from addMarker and the marker passed to
 * OnMarkerClickListener share the type zzad. getProjection and getUiSettings hand out further
 * delegates for coordinate conversion and UI toggles.
 */
package map.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzad;
import com.google.android.gms.internal.maps.zzag;
import com.google.android.gms.internal.maps.zzaj;
import com.google.android.gms.internal.maps.zzam;
import com.google.android.gms.internal.maps.zzl;
import com.google.android.gms.internal.maps.zzr;
import com.google.android.gms.internal.maps.zzu;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

public interface MapDelegate extends IInterface {
    boolean setIndoorEnabled(boolean z);

    /**
     * Getters and add methods do not declare RemoteException, so an implementation can only
     * surface remote failures from them as unchecked exceptions.
     */
    CameraPosition getCameraPosition();

    zzad addMarker(MarkerOptions markerOptions);

    /**
     * zzag is also the type that OnPolygonClickListener.onPolygonClick receives.
     */
    zzag addPolygon(PolygonOptions polygonOptions);

    /**
     * zzaj matches the type that OnPolylineClickListenerStub passes to onPolylineClick.
     */
    zzaj addPolyline(PolylineOptions polylineOptions);

    zzam addTileOverlay(TileOverlayOptions tileOverlayOptions);

    /**
     * moveCamera and both animateCamera forms take the IObjectWrapper built by
     * CameraUpdateFactoryDelegate.
     */
    void animateCamera(IObjectWrapper objectWrapper) throws RemoteException;

    void animateCamera(IObjectWrapper objectWrapper, CancelableCallback cancelableCallback) throws RemoteException;

    void animateCameraWithDuration(IObjectWrapper objectWrapper, int i, CancelableCallback cancelableCallback) throws RemoteException;

    void clear() throws RemoteException;

    ProjectionDelegate getProjection();

    boolean setMapStyle(MapStyleOptions mapStyleOptions);

    UiSettingsDelegate getUiSettings();

    /**
     * Returns the same zzu type that OnIndoorStateChangeListener.onIndoorBuildingFocused receives.
     */
    zzu getFocusedBuilding();

    void moveCamera(IObjectWrapper objectWrapper) throws RemoteException;

    void setInfoWindowAdapter(InfoWindowAdapter infoWindowAdapter, IObjectWrapper objectWrapper) throws RemoteException;

    float getMaxZoomLevel();

    void setBuildingsEnabled(boolean z) throws RemoteException;

    void setLatLngBoundsForCameraTarget(LatLngBounds latLngBounds) throws RemoteException;

    /**
     * Accepts a LocationSourceDelegate, which LocationSourceDelegateStub implements on the
     * receiving end of a binder.
     */
    void setLocationSource(LocationSourceDelegate locationSourceDelegate) throws RemoteException;

    void setMapType(int i) throws RemoteException;

    void setMaxZoomPreference(float f) throws RemoteException;

    void setMinZoomPreference(float f) throws RemoteException;

    void setMyLocationEnabled(boolean z) throws RemoteException;

    void setOnCameraChangeListener(BookingRequestBody bookingRequestBody) throws RemoteException;

    /**
     * Takes a LocationsResult, the type that OnCameraIdleListenerStub implements and dispatches
     * onCameraIdle through.
     */
    void setOnCameraIdleListener(LocationsResult locationsResult) throws RemoteException;

    void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener onCameraMoveCanceledListener) throws RemoteException;

    void setOnCameraMoveListener(OnCameraMoveListener onCameraMoveListener) throws RemoteException;

    void setOnCameraMoveStartedListener(OnCameraMoveStartedListener onCameraMoveStartedListener) throws RemoteException;

    void setOnCircleClickListener(DataLoader dataLoader) throws RemoteException;

    void setOnGroundOverlayClickListener(BitmapDataLoader bitmapDataLoader) throws RemoteException;

    void setOnIndoorStateChangeListener(OnIndoorStateChangeListener onIndoorStateChangeListener) throws RemoteException;

    void setOnInfoWindowClickListener(OnInfoWindowClickListener onInfoWindowClickListener) throws RemoteException;

    /**
     * This is a second overload that takes a CategoryListStreamType. A bare null argument matches
     * both overloads and fails to compile, so it must be cast to the intended type.
     */
    void setOnInfoWindowClickListener(CategoryListStreamType categoryListStreamType) throws RemoteException;

    void setOnMapClickListener(OnMapClickListener onMapClickListener) throws RemoteException;

    void setOnMapLongClickListener(OnMapLongClickListener onMapLongClickListener) throws RemoteException;

    /**
     * OnMarkerClickListenerStub carries the listener's boolean reply back as an int after the
     * no-exception header.
     */
    void setOnMarkerClickListener(OnMarkerClickListener onMarkerClickListener) throws RemoteException;

    /**
     * One listener receives the start, drag and end events, each with the zzad marker.
     */
    void setOnMarkerDragListener(OnMarkerDragListener onMarkerDragListener) throws RemoteException;

    void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener onMyLocationButtonClickListener) throws RemoteException;

    void setOnMyLocationChangeListener(OnMyLocationChangeListener onMyLocationChangeListener) throws RemoteException;

    void setOnMyLocationClickListener(OnMyLocationClickListener onMyLocationClickListener) throws RemoteException;

    void setOnPoiClickListener(OnPoiClickListener onPoiClickListener) throws RemoteException;

    void setOnPolygonClickListener(OnPolygonClickListener onPolygonClickListener) throws RemoteException;

    void setOnPolylineClickListener(OnPolylineClickListener onPolylineClickListener) throws RemoteException;

    void setPadding(int i, int i2, int i3, int i4) throws RemoteException;

    void setTrafficEnabled(boolean z) throws RemoteException;

    zzr addGroundOverlay(GroundOverlayOptions groundOverlayOptions);

    zzl addCircle(CircleOptions circleOptions);
}
