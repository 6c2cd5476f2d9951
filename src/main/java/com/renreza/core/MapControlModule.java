package com.renreza.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.quadarix.core.MapControl;
import com.quadarix.googlemaps.MPMapConfig;
import com.renreza.FloorBridge;

/**
 * Holds the MapControl of the package's map view.
 */
public class MapControlModule extends ReactContextBaseJavaModule {

    private static final String GOOGLE_API_KEY = "com.google.android.geo.API_KEY";

    private MapControl mapControl;

    public MapControlModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "MapControl";
    }

    /**
     * Creates the MapControl on the bridged map and view. It is kept once QuadaRix and the control
     * are ready.
     */
    public void setView(FloorBridge bridge) {
        Context context = getReactApplicationContext();
        MPMapConfig config = new MPMapConfig.Builder(context, bridge.getGoogleMap(), getGoogleApiKey(context),
                bridge.getView()).build();
        MapControl.create(config, (control, error) -> {
            if (error != null) {
                Log.e(getName(), "MapControl creation failed: " + error);
            }
            mapControl = control;
        });
    }

    /**
     * Null until the control is ready.
     */
    public MapControl getMapControl() {
        return mapControl;
    }

    // The app's Google Maps key, as Google Maps reads it from the manifest
    private static String getGoogleApiKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData.getString(GOOGLE_API_KEY, "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no key: the Google services are asked without one
        }
        return "";
    }
}
