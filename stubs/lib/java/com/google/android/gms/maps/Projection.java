// Stand-in for the Google Maps SDK's com.google.android.gms.maps.Projection (no Play services here).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web Mercator between map and screen for one camera and map size: the world is 256 * 2^zoom
 * pixels wide, the camera target sits at the centre of the padded map view and the map is turned
 * by the bearing. Tilt is not drawn. A snapshot: it does not follow later camera moves.
 */
public final class Projection {
    static final double TILE_SIZE = 256.0;
    private static final double MAX_LATITUDE = 85.05112877980659;

    private final double worldSize;
    private final double centerWorldX;
    private final double centerWorldY;
    private final double centerX;
    private final double centerY;
    private final double cos;
    private final double sin;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height, int[] padding) {
        this.width = width;
        this.height = height;
        worldSize = TILE_SIZE * Math.pow(2, camera.zoom);
        centerWorldX = worldX(camera.target.longitude) * worldSize;
        centerWorldY = worldY(camera.target.latitude) * worldSize;
        centerX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        centerY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
        double bearing = Math.toRadians(camera.bearing);
        cos = Math.cos(bearing);
        sin = Math.sin(bearing);
    }

    /** Longitude as a fraction of the world width, 0 at -180. */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world height, 0 at the north edge. */
    static double worldY(double latitude) {
        double sinLat = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI);
    }

    static LatLng fromWorld(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360.0 - 180.0);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude) * worldSize - centerWorldX;
        dx -= Math.floor(dx / worldSize + 0.5) * worldSize;
        double dy = worldY(location.latitude) * worldSize - centerWorldY;
        return new Point((int) Math.round(centerX + dx * cos + dy * sin),
                (int) Math.round(centerY - dx * sin + dy * cos));
    }

    public LatLng fromScreenLocation(Point point) {
        double[] world = toWorld(point.x, point.y);
        return fromWorld(world[0] / worldSize, world[1] / worldSize);
    }

    private double[] toWorld(double x, double y) {
        double sx = x - centerX;
        double sy = y - centerY;
        return new double[] {centerWorldX + sx * cos - sy * sin, centerWorldY + sx * sin + sy * cos};
    }

    /**
     * The corners of the map view on the map, and the bounds around them.
     */
    public VisibleRegion getVisibleRegion() {
        double[][] corners = {toWorld(0, height), toWorld(width, height), toWorld(0, 0), toWorld(width, 0)};
        double minX = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        LatLng[] latLngs = new LatLng[4];
        for (int i = 0; i < 4; i++) {
            minX = Math.min(minX, corners[i][0]);
            maxX = Math.max(maxX, corners[i][0]);
            minY = Math.min(minY, corners[i][1]);
            maxY = Math.max(maxY, corners[i][1]);
            latLngs[i] = fromWorld(corners[i][0] / worldSize, corners[i][1] / worldSize);
        }
        LatLng southwest;
        LatLng northeast;
        if (maxX - minX >= worldSize) {
            southwest = new LatLng(fromWorld(0, maxY / worldSize).latitude, -180.0);
            northeast = new LatLng(fromWorld(0, minY / worldSize).latitude, Math.nextDown(180.0));
        } else {
            southwest = fromWorld(minX / worldSize, maxY / worldSize);
            northeast = fromWorld(maxX / worldSize, minY / worldSize);
        }
        return new VisibleRegion(latLngs[0], latLngs[1], latLngs[2], latLngs[3], new LatLngBounds(southwest, northeast));
    }
}
