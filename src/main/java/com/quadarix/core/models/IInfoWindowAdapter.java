package com.quadarix.core.models;

import android.content.Context;
import android.view.View;

/**
 * Supplies the views shown as info windows of markers. getInfoWindow gives the whole window;
 * getInfoContents only the contents inside the default frame.
 */
public abstract class IInfoWindowAdapter {
    protected final Context context;

    public IInfoWindowAdapter(Context context) {
        this.context = context;
    }

    public abstract View getInfoWindow(MPIMarker marker);

    public abstract View getInfoContents(MPIMarker marker);
}
