// Stand-in for the Google Maps SDK's com.google.android.gms.maps.CameraUpdate (no Play services here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A change of the camera, made by CameraUpdateFactory. It is worked out against the camera and
 * map size at the time it is applied.
 */
public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLng target, Float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /**
     * The camera after this update. mapPadding is left, top, right, bottom.
     *
     * @throws IllegalStateException for bounds without a size when the map has no size yet
     */
    CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight, int[] mapPadding) {
        if (position != null) {
            return position;
        }
        if (bounds == null) {
            return new CameraPosition(target, zoom != null ? zoom : current.zoom, current.tilt, current.bearing);
        }
        int boxWidth = width;
        int boxHeight = height;
        if (width < 0) {
            if (mapWidth == 0 || mapHeight == 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
            }
            boxWidth = mapWidth - mapPadding[0] - mapPadding[2];
            boxHeight = mapHeight - mapPadding[1] - mapPadding[3];
        }
        double west = Projection.worldX(bounds.southwest.longitude);
        double east = Projection.worldX(bounds.northeast.longitude);
        if (east < west) {
            east += 1.0;
        }
        double north = Projection.worldY(bounds.northeast.latitude);
        double south = Projection.worldY(bounds.southwest.latitude);
        double freeWidth = Math.max(1, boxWidth - 2 * padding);
        double freeHeight = Math.max(1, boxHeight - 2 * padding);
        double fit = Math.min(freeWidth / ((east - west) * Projection.TILE_SIZE),
                freeHeight / ((south - north) * Projection.TILE_SIZE));
        float fitZoom = (float) (Math.log(fit) / Math.log(2));
        LatLng center = Projection.fromWorld((west + east) / 2, (north + south) / 2);
        return new CameraPosition(center, fitZoom, 0f, 0f);
    }
}
