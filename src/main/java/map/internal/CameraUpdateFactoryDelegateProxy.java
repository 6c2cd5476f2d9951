/*
 * Client-side proxy that turns each camera-update factory call into a numbered request over an
 * IBinder and hands back the resulting update as an IObjectWrapper. Every method follows the same
 * path: get a fresh data Parcel from zza(), write the arguments in declaration order, send them
 * with zzJ under a fixed code, read one strong binder from the reply, wrap it, and recycle the
 * reply. The class holds no fields of its own, so calls share no state and need no particular
 * order.
 */
package map.internal;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.maps.zza;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class CameraUpdateFactoryDelegateProxy extends zza implements CameraUpdateFactoryDelegate {
    CameraUpdateFactoryDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
    }

    @Override
    public final IObjectWrapper newLatLngBounds(LatLngBounds latLngBounds, int i, int i2, int i3) {
        Parcel data = zza();
        zzc.zzd(data, latLngBounds);
        data.writeInt(i);
        data.writeInt(i2);
        data.writeInt(i3);
        // Codes in use are 7 for newCameraPosition, 8 for newLatLng, 9 for newLatLngZoom, 10 for
        // newLatLngBounds with one int and 11 for newLatLngBounds with three ints. A Parcel is
        // read back by position, so the write order above must stay as it is.
        Parcel reply = zzJ(11, data);
        IObjectWrapper update = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return update;
    }

    @Override
    public final IObjectWrapper newCameraPosition(CameraPosition cameraPosition) {
        Parcel data = zza();
        zzc.zzd(data, cameraPosition);
        Parcel reply = zzJ(7, data);
        IObjectWrapper update = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return update;
    }

    @Override
    public final IObjectWrapper newLatLng(LatLng latLng) {
        Parcel data = zza();
        zzc.zzd(data, latLng);
        Parcel reply = zzJ(8, data);
        IObjectWrapper update = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return update;
    }

    @Override
    public final IObjectWrapper newLatLngZoom(LatLng latLng, float f) {
        Parcel data = zza();
        zzc.zzd(data, latLng);
        data.writeFloat(f);
        Parcel reply = zzJ(9, data);
        IObjectWrapper update = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return update;
    }

    @Override
    public final IObjectWrapper newLatLngBounds(LatLngBounds latLngBounds, int i) {
        Parcel data = zza();
        zzc.zzd(data, latLngBounds);
        data.writeInt(i);
        Parcel reply = zzJ(10, data);
        IObjectWrapper update = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return update;
    }
}
