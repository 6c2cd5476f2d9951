/*
 * Binder proxy for MapViewDelegate: each lifecycle call becomes a numbered request whose arguments
 * are written into a fresh Parcel from zza(). getView and onSaveInstanceState read a reply through
 * zzJ and recycle it, while the rest send through zzc without reading anything back. The class has
 * no fields, so it imposes no call order.
 */
package map.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zza;
import com.google.android.gms.internal.maps.zzc;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class MapViewDelegateProxy extends zza implements MapViewDelegate {
    MapViewDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.IMapViewDelegate");
    }

    @Override
    public final void onStart() throws RemoteException {
        zzc(3, zza());
    }

    @Override
    public final void onPause() throws RemoteException {
        zzc(4, zza());
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        Parcel data = zza();
        zzc.zzd(data, bundle);
        Parcel reply = zzJ(7, data);
        // The reply uses the same flag-then-bundle layout as the fragment proxy: 0 leaves the
        // bundle untouched, and a nonzero value overwrites it in place.
        if (reply.readInt() != 0) {
            bundle.readFromParcel(reply);
        }
        reply.recycle();
    }

    @Override
    public final void onStop() throws RemoteException {
        zzc(5, zza());
    }

    @Override
    public final IObjectWrapper getView() {
        Parcel reply = zzJ(8, zza());
        IObjectWrapper asInterface = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return asInterface;
    }

    @Override
    public final void onResume() throws RemoteException {
        // This proxy's code table is 2 onCreate, 3 onStart, 4 onPause, 5 onStop, 6 onLowMemory, 7
        // onSaveInstanceState, 8 getView, 9 getMapAsync, 12 onDestroy and 13 onResume.
        zzc(13, zza());
    }

    @Override
    public final void onCreate(Bundle bundle) throws RemoteException {
        Parcel data = zza();
        zzc.zzd(data, bundle);
        zzc(2, data);
    }

    @Override
    public final void getMapAsync(DateUtils dateUtils) throws RemoteException {
        Parcel data = zza();
        zzc.zze(data, dateUtils);
        zzc(9, data);
    }

    @Override
    public final void onDestroy() throws RemoteException {
        zzc(12, zza());
    }

    @Override
    public final void onLowMemory() throws RemoteException {
        zzc(6, zza());
    }
}
