// Stands in for React Native's com.facebook.react.uimanager.ViewManager (React Native is a host program, not served here).
package com.facebook.react.uimanager;

import android.view.View;

/**
 * Makes the native views of one kind for the host, which knows the kind by its name.
 */
public abstract class ViewManager<T extends View> {

    public abstract String getName();

    /**
     * Called by the host when it needs a view of this kind.
     */
    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    protected abstract T createViewInstance(ThemedReactContext reactContext);
}
