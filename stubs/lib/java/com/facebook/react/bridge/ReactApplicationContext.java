// Stands in for React Native's com.facebook.react.bridge.ReactApplicationContext (React Native is a host program, not served here).
package com.facebook.react.bridge;

import android.content.Context;

/**
 * The context the host hands to packages and their modules.
 */
public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context);
    }
}
