package com.quadarix.core;

/**
 * A route layer seen as an obstacle: an area inside the listed rooms that a route must go around.
 */
final class MPRouteObstacle {
    private final RouteLayer layer;

    MPRouteObstacle(RouteLayer layer) {
        this.layer = layer;
    }

    Iterable<String> getLocationIds() {
        return layer.getRoomIds();
    }

    MPPolygonGeometry getGeometry() {
        return layer.getGeometry();
    }
}
