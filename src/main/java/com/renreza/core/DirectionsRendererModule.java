package com.renreza.core;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The package's module for drawing routes. Routes are drawn on the map of the MapControl that the
 * given MapControlModule holds.
 */
public class DirectionsRendererModule extends ReactContextBaseJavaModule {

    private final MapControlModule mapControlModule;

    public DirectionsRendererModule(ReactApplicationContext reactContext, MapControlModule mapControlModule) {
        super(reactContext);
        this.mapControlModule = mapControlModule;
    }

    @Override
    public String getName() {
        return "DirectionsRenderer";
    }
}
