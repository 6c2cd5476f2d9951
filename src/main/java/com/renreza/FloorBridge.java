package com.renreza;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

/**
 * Carries a ready Google map together with the view that shows it, from the package to
 * MapControlModule.
 */
public class FloorBridge {

    private final GoogleMap googleMap;
    private final View view;

    public FloorBridge(GoogleMap googleMap, View view) {
        this.googleMap = googleMap;
        this.view = view;
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    public View getView() {
        return view;
    }
}
