/*
 * An empty React Native module registered as DirectionsService, with no state and no methods
 * beyond its name.
 */
package com.renreza.core;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The package's module for route queries.
 */
public class DirectionsServiceModule extends ReactContextBaseJavaModule {

    public DirectionsServiceModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "DirectionsService";
    }
}
