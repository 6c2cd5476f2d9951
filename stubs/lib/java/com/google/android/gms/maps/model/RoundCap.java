// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.RoundCap (no Play services here).
package com.google.android.gms.maps.model;

/**
 * A half circle at the end of a polyline.
 */
public final class RoundCap extends Cap {
    public RoundCap() {
    }
}
