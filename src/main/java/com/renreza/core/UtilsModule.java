/*
 * An empty React Native module registered as Utils, holding no state and adding no methods to its
 * base.
 */
package com.renreza.core;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The package's module for small helpers.
 */
public class UtilsModule extends ReactContextBaseJavaModule {

    public UtilsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Utils";
    }
}
