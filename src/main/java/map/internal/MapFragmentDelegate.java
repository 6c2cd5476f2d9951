/*
 * Remote counterpart of a map fragment: the host forwards its lifecycle callbacks, supplies
 * options and saved state through initialize and onCreate, and requests the map through
 * getMapAsync. MapFragmentDelegateProxy implements it over a binder.
 */
package map.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * onSaveInstanceState may overwrite the passed bundle with state written back by the remote.
 * onCreateView returns the view as an IObjectWrapper.
 */
public interface MapFragmentDelegate extends IInterface {
    /**
     * Both arguments and the result are IObjectWrapper values, and the proxy writes the two
     * wrappers before the bundle.
     */
    IObjectWrapper onCreateView(IObjectWrapper objectWrapper, IObjectWrapper objectWrapper2, Bundle bundle);

    void getMapAsync(DateUtils dateUtils) throws RemoteException;

    void initialize(IObjectWrapper objectWrapper, GoogleMapOptions googleMapOptions, Bundle bundle) throws RemoteException;

    void onCreate(Bundle bundle) throws RemoteException;

    void onDestroy() throws RemoteException;

    void onDestroyView() throws RemoteException;

    void onLowMemory() throws RemoteException;

    void onPause() throws RemoteException;

    void onResume() throws RemoteException;

    void onSaveInstanceState(Bundle bundle);

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;
}
