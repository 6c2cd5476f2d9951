package com.quadarix.core;

class DelegatingTask extends nb.a_2 {

    /**
     * The routeLayerLoader argument is neither stored nor used.
     */
    DelegatingTask(RouteLayerLoader routeLayerLoader) {
    }
}
