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
     * Adds one obstacle per layer that covers any of the rooms; the optimizer gives it to each room
     * the layer lists. Empty input gives an empty list.
     */
    List<MPRouteObstacle> findObstacles(List<String> venueRoomIds) {
        List<MPRouteObstacle> routeObstacles = new ArrayList<>();
        for(RouteLayer rl : layers) {
            for (String roomId : venueRoomIds) {
                if (rl.getRoomIds().contains(roomId)) {
                    routeObstacles.add(new MPRouteObstacle(rl));
                    break;
                }
            }
        }
        return routeObstacles;
    }
}
