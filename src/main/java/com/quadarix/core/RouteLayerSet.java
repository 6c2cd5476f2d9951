package com.quadarix.core;

import java.util.ArrayList;
import java.util.List;

class RouteLayerSet {

    private final RouteLayer[] layers;

    RouteLayerSet() {
        layers = new RouteLayer[0];
    }

    RouteLayerSet(RouteLayer[] layers) {
        this.layers = layers;
    }

    /**
     * Adds one obstacle per matching room id, so a layer covering two of the rooms yields two
     * obstacles. Empty input gives an empty list.
     */
    List<MPRouteObstacle> findObstacles(List<String> venueRoomIds) {
        List<MPRouteObstacle> routeObstacles = new ArrayList<>();
        for(RouteLayer rl : layers) {
            for (String roomId : venueRoomIds) {
                if (rl.getRoomIds().contains(roomId)) {
                    routeObstacles.add(new MPRouteObstacle(rl));
                }
            }
        }
        return routeObstacles;
    }
}
