// Stand-in for the Google Maps SDK's com.google.android.gms.maps.GoogleMapOptions (no Play services here).
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Options a map is created with; none are held here.
 */
public final class GoogleMapOptions implements Parcelable {
    public GoogleMapOptions() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
