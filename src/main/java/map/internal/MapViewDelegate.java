package map.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * getView returns the view wrapped as an IObjectWrapper. onSaveInstanceState may overwrite the
 * bundle passed in.
 */
public interface MapViewDelegate extends IInterface {
    void onStart() throws RemoteException;

    void onDestroy() throws RemoteException;

    void onPause() throws RemoteException;

    void onSaveInstanceState(Bundle bundle);

    void onStop() throws RemoteException;

    IObjectWrapper getView();

    void onResume() throws RemoteException;

    void onCreate(Bundle bundle) throws RemoteException;

    void getMapAsync(DateUtils dateUtils) throws RemoteException;

    void onLowMemory() throws RemoteException;
}
