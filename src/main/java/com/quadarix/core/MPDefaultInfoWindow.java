package com.quadarix.core;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadarix.core.models.IInfoWindowAdapter;
import com.quadarix.core.models.MPIMarker;

/**
 * Default InfoWindow containing a single line with the name of the MPLocation of a marker.
 * The MPDefaultInfoWindow displays no information on markers that have no matching MPLocation.
 */
public class MPDefaultInfoWindow extends IInfoWindowAdapter {
    public static final String TAG             = "MPDefaultInfoWindow";
    public static final int INFOWINDOW_TYPE_LINK = 0;
    public static final int INFOWINDOW_TYPE_NORMAL = 1;

    private final View view;

    private final TextView titleView;

    @Override
    public View getInfoContents(MPIMarker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(MPIMarker marker) {
        // A single inflated view is reused for every marker, and only its title text changes.
        MPLocation loc = QuadaRix.getLocationById(marker.getId());
        // Returning null for a marker without a matching location shows no info for it.
        if (view == null || loc == null) return null;
        titleView.setText(loc.getName());
        return view;
    }

    public MPDefaultInfoWindow(Context context, ViewGroup parent) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        this.view = inflater.inflate(R.layout.misdk_control_poi_infowindow, parent, false);

        // Width comes from the system display metrics, not from the given context.
        final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        final int screenWidth = metrics.widthPixels;

        titleView = (TextView)view.findViewById(R.id.info_title);

        // Limit info-window to maximum 60 % of screen width
        final int maxWidth = screenWidth/100*60;
        titleView.setMaxWidth(maxWidth);
    }
}
