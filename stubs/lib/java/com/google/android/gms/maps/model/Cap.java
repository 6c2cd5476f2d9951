// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.Cap (no Play services here).
package com.google.android.gms.maps.model;

/**
 * How the end of a polyline is drawn.
 */
public class Cap {
    protected Cap() {
    }
}
