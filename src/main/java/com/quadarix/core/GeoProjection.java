/*
 * Finds the point on a lat/lng segment closest to a given point. It projects all three points
 * through a MercatorProjection, clamps the point's projection onto the segment, and converts the
 * result back to latitude and longitude.
 */
package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;

class GeoProjection {
    /**
     * Returns the point on the segment from lineStart to lineEnd that is closest to the given point.
     */
    static MPLatLng closestPoint(MPLatLng point, MPLatLng lineStart, MPLatLng lineEnd) {
        MercatorProjection primaryProjection = new MercatorProjection(1.0);
        PixelPoint pixelPoint = primaryProjection.project(point);
        PixelPoint pix_lineStart = primaryProjection.project(lineStart);
        PixelPoint pix_lineEnd = primaryProjection.project(lineEnd);

        double deltaX = pix_lineEnd.x - pix_lineStart.x;
        double deltaY = pix_lineEnd.y - pix_lineStart.y;
        // A zero-length segment has no direction, so the start is returned and division by zero is
        // avoided.
        if (deltaX == 0 && deltaY == 0) {
            return lineStart;
        }
        // u is (point - start) dotted with the segment, over its squared length; start (0,0), end
        // (2,0) and point (1,5) give u = 2/4 = 0.5, and clamping keeps u within 0 to 1.
        double u = (pixelPoint.x * deltaX - pix_lineStart.x * deltaX + pixelPoint.y * deltaY - pix_lineStart.y * deltaY) / (deltaY * deltaY + deltaX * deltaX);
        if (u < 0) {
            u = 0;
        } else if (u > 1) {
            u = 1;
        }
        double x = pix_lineStart.x + u * deltaX;
        double y = pix_lineStart.y + u * deltaY;

        double scale = primaryProjection.scale;
        // Inverts the projection using its scale: x*scale of 0.5 gives longitude 0, and y*scale of
        // 0.5 gives latitude 90 - 90 = 0.
        return new MPLatLng(
                90.0 - Math.toDegrees(Math.atan(Math.exp(-(0.5 - (y * scale)) * 2.0 * Math.PI)) * 2.0),
                (x * scale - 0.5) * 360.0
        );
    }
}
