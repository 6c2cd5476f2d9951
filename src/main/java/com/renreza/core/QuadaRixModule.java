/*
 * A stateless React Native module registered under the name QuadaRix, with nothing beyond its
 * constructor and name.
 */
package com.renreza.core;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The package's module for the SDK itself.
 */
public class QuadaRixModule extends ReactContextBaseJavaModule {

    public QuadaRixModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "QuadaRix";
    }
}
