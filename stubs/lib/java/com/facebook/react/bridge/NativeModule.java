// Stands in for React Native's com.facebook.react.bridge.NativeModule (React Native is a host program, not served here).
package com.facebook.react.bridge;

/**
 * A module the host exposes to script code under its name.
 */
public interface NativeModule {

    String getName();
}
