/*
 * Gson type token for a RouteLayer array; the constructor ignores its argument.
 */
package com.quadarix.core;

class DelegatingTask extends com.google.gson.reflect.TypeToken<RouteLayer[]> {

    DelegatingTask(RouteLayerLoader routeLayerLoader) {
    }
}
