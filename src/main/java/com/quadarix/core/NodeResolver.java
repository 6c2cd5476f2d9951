package com.quadarix.core;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.models.MPLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the room each route node lies in, for path optimization.
 */
final class NodeResolver {

    interface OnLocationsResolvedListener {
        void onLocationsResolved(List<MPLocation> locations, MIError error);
    }

    private NodeResolver() {
    }

    /**
     * Resolves on the location thread. Each node gets the smallest room with a polygon geometry
     * on its floor that contains it; nodes in no room share one location without geometry, so
     * no path is shortened there.
     */
    static void resolveLocations(final List<MPNodeData> nodes, final OnLocationsResolvedListener listener) {
        ThreadPools.postLocation(() -> {
            final List<MPLocation> locations = new ArrayList<>(nodes.size());
            MPLocation outside = null;
            for (final MPNodeData node : nodes) {
                final MPLatLng latLng = node.coordinate.getLatLng();
                final int floor = (int) node.coordinate.getFloorIndex();
                MPLocation room = null;
                for (final MPLocation location : QuadaRix.getInstance().findLocationsInRect(new MPMapExtend(latLng, latLng), floor)) {
                    if (location.getBaseType() == MPLocationBaseType.ROOM && location.getFloorIndex() == floor
                            && location.getGeometry() instanceof MPPolygonGeometry && location.getGeometry().isInside(latLng)
                            && (room == null || location.getGeometry().getArea() < room.getGeometry().getArea())) {
                        room = location;
                    }
                }
                if (room == null) {
                    if (outside == null) {
                        outside = new MPLocation.Builder("").build();
                    }
                    room = outside;
                }
                locations.add(room);
            }
            listener.onLocationsResolved(locations, null);
        });
    }
}
