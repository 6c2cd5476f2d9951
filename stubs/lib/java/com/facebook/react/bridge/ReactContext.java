// Stands in for React Native's com.facebook.react.bridge.ReactContext (React Native is a host program, not served here).
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The host's context, wrapping the Android context it runs in.
 */
public class ReactContext extends ContextWrapper {

    public ReactContext(Context base) {
        super(base);
    }
}
