// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.JointType (no Play services here).
package com.google.android.gms.maps.model;

/**
 * How polyline segments are joined.
 */
public final class JointType {
    public static final int DEFAULT = 0;
    public static final int ROUND = 2;

    private JointType() {
    }
}
