/*
 * Binder proxy that forwards each MapFragmentDelegate call as a numbered request, writing the
 * arguments into a fresh Parcel from zza() in declaration order. Calls that read nothing back go
 * through zzc. onCreateView and onSaveInstanceState go through zzJ, read the reply and recycle it.
 * The proxy keeps no fields, so it enforces no lifecycle order itself.
 */
package map.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zza;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.maps.GoogleMapOptions;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class MapFragmentDelegateProxy extends zza implements MapFragmentDelegate {
    MapFragmentDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.IMapFragmentDelegate");
    }

    @Override
    public final void initialize(IObjectWrapper objectWrapper, GoogleMapOptions googleMapOptions, Bundle bundle) throws RemoteException {
        Parcel data = zza();
        zzc.zze(data, objectWrapper);
        zzc.zzd(data, googleMapOptions);
        zzc.zzd(data, bundle);
        // The codes are 2 initialize, 3 onCreate, 4 onCreateView, 5 onStart, 6 onPause, 7
        // onDestroy, 8 onStop, 9 onLowMemory, 10 onSaveInstanceState, 12 getMapAsync, 15 onResume
        // and 16 onDestroyView. They differ from MapViewDelegateProxy's numbering for the same
        // method names.
        zzc(2, data);
    }

    @Override
    public final void onStart() throws RemoteException {
        zzc(5, zza());
    }

    @Override
    public final IObjectWrapper onCreateView(IObjectWrapper objectWrapper, IObjectWrapper objectWrapper2, Bundle bundle) {
        Parcel data = zza();
        zzc.zze(data, objectWrapper);
        zzc.zze(data, objectWrapper2);
        zzc.zzd(data, bundle);
        Parcel reply = zzJ(4, data);
        IObjectWrapper view = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return view;
    }

    @Override
    public final void onPause() throws RemoteException {
        zzc(6, zza());
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        Parcel data = zza();
        zzc.zzd(data, bundle);
        Parcel reply = zzJ(10, data);
        // A leading int of 0 means no state came back, and the bundle is left as it was. Any other
        // value makes readFromParcel overwrite it, which throws NullPointerException if the bundle
        // is null.
        if (reply.readInt() != 0) {
            bundle.readFromParcel(reply);
        }
        reply.recycle();
    }

    @Override
    public final void onStop() throws RemoteException {
        zzc(8, zza());
    }

    @Override
    public final void onDestroyView() throws RemoteException {
        zzc(16, zza());
    }

    @Override
    public final void getMapAsync(DateUtils dateUtils) throws RemoteException {
        Parcel data = zza();
        zzc.zze(data, dateUtils);
        zzc(12, data);
    }

    @Override
    public final void onDestroy() throws RemoteException {
        zzc(7, zza());
    }

    @Override
    public final void onResume() throws RemoteException {
        zzc(15, zza());
    }

    @Override
    public final void onLowMemory() throws RemoteException {
        zzc(9, zza());
    }

    @Override
    public final void onCreate(Bundle bundle) throws RemoteException {
        Parcel data = zza();
        zzc.zzd(data, bundle);
        zzc(3, data);
    }
}
