/*
 * Registers a React Native module named DisplayRule that has no state or methods of its own;
 * JavaScript finds it by that name.
 */
package com.renreza.core;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The package's module for display rules.
 */
public class MPDisplayRuleModule extends ReactContextBaseJavaModule {

    public MPDisplayRuleModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "DisplayRule";
    }
}
