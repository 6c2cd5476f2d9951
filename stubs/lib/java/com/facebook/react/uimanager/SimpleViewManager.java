// Stands in for React Native's com.facebook.react.uimanager.SimpleViewManager (React Native is a host program, not served here).
package com.facebook.react.uimanager;

import android.view.View;

/**
 * A view manager for views without children managed by the host.
 */
public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
