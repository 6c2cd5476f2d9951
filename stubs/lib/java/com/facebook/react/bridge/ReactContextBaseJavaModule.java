// Stands in for React Native's com.facebook.react.bridge.ReactContextBaseJavaModule (React Native is a host program, not served here).
package com.facebook.react.bridge;

/**
 * Base of native modules that keep the context they were made with.
 */
public abstract class ReactContextBaseJavaModule implements NativeModule {

    private final ReactApplicationContext reactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return reactApplicationContext;
    }
}
