package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;
import com.mapspeople.micommon.MICoordinate;
import com.mapspeople.micommon.MICoordinateBounds;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

/**
 * A Multi-Polygon Geometry object is an array of Polygon type objects. Each
 * element in this array represents a child Polygon.
 */
public class MPMultiPolygonGeometry extends MPGeometry {
    /**
     * Bounds order as read by the checks below: [minLng, minLat, maxLng, maxLat]. Several methods
     * index it directly, so it must hold four values before they are called.
     */
    @SerializedName("bbox")
    protected double[]             mBbox;                             // Bounding Box
    /**
     * A list of polygons. Each polygon is a list of rings: ring 0 is the outer boundary and the
     * rest are holes. Each ring is a list of [lng, lat] pairs.
     */
    @SerializedName("coordinates")
    protected double[][][][]       mCoordinates;                      // MultiPolygon

    // Position is the center point of the geometry, computed as the average of the outer ring points.
    // Cached
    private MPPoint                position;                          // Cached value
    private MPLatLngBounds         latLngBounds;                      // Cached value
    private MICoordinateBounds     bounds;                            // Cached value
    private float                  area;                              // Cached value
    private MPFastSphericalUtils   sphericalUtils = new MPFastSphericalUtils(0.0);

    /**
     * Scaled squared distance to the nearest point on any edge, scanning every ring including
     * holes. With fastInside, a point outside the bbox returns -1 before any scanning.
     */
    private float computeSquaredDistance( double lat_deg, double lng_deg, boolean fastInside ) {
        if(fastInside) {
            if(lat_deg > mBbox[3] || lat_deg < mBbox[1] || lng_deg > mBbox[2] || lng_deg < mBbox[0]) {
                return -1.0f; // Point is outside bounding box. Return negative number, to indicate it.
            }
        }

        sphericalUtils = new MPFastSphericalUtils(lat_deg);
        double dist = Double.MAX_VALUE;
        double tmp_dist;
        int k = mCoordinates.length;

        while(--k >= 0)
        {
            double[][][] poly = mCoordinates[k];
            int r = poly.length;

            while(--r >= 0)
            {
                double[][] coords = poly[r];
                int m = coords.length;

                while(--m >= 0)
                {

                    double[] edge_end = coords[m];
                    // The edge runs from the previous vertex to this one, and vertex 0 pairs with
                    // the last vertex. If a ring repeats its first point at the end, this closing
                    // edge has zero length.
                    double[] edge_start = coords[(m > 0 ? m - 1 : coords.length - 1)];

                    double v_x = edge_start[0] - edge_end[0];
                    double v_y = edge_start[1] - edge_end[1];

                    // projection of the point onto the edge, as a fraction of the edge length
                    double e_t = ((lng_deg - edge_end[0]) * v_x + (lat_deg - edge_end[1]) * v_y) / (v_x * v_x + v_y * v_y);

                    double point_x;
                    double point_y;

                    // For a zero-length edge the numerator and denominator are both 0, so e_t is
                    // NaN. NaN fails both comparisons, and the equal-endpoint test below then uses
                    // the end point.
                    if(e_t < 0 || e_t > 1)
                    {   // intersect is outside end points of edge
                        tmp_dist = -1.0f;
                    }
                    else
                    {
                        if(e_t == 0 || (edge_end[0] == edge_start[0] && edge_end[1] == edge_start[1])) {
                            point_x = edge_end[0];
                            point_y = edge_end[1];
                        } else {
                            if(e_t == 1) {
                                point_x = edge_start[0];
                                point_y = edge_start[1];
                            } else {

                                // Interpolated foot, e.g. e_t = 0.5 gives the edge midpoint.
                                point_x = edge_end[0] + e_t * v_x;
                                point_y = edge_end[1] + e_t * v_y;
                            }
                        }
                        tmp_dist = sphericalUtils.sqrDistance(lat_deg, lng_deg, point_y, point_x) * 0.25; // keep weight as low (0.25) for ui floating points issues
                    }
                    if((tmp_dist >= 0) && (tmp_dist < dist)) {
                        dist = tmp_dist;
                    }
                }
            }
        }
        // Vertex pass: the nearest point can be a vertex that no edge projection reaches, so
        // vertex distances are always compared as well.
        k = mCoordinates.length;

        while(--k >= 0) {
            double[][][] poly = mCoordinates[k];
            int r = poly.length;

            while(--r >= 0) {
                double[][] coords = poly[r];
                int m = coords.length;

                while(--m >= 0) {
                    double[] point_coordinate = coords[m];
                    // Same 0.25 factor as the edge pass, so results from either pass are on
                    // one scale.
                    tmp_dist = sphericalUtils.sqrDistance(lat_deg, lng_deg, point_coordinate[1], point_coordinate[0]) * 0.25;
                    if((tmp_dist >= 0) && (tmp_dist < dist)) {
                        dist = tmp_dist;
                    }
                }
            }
        }
        // With no coordinates, Double.MAX_VALUE is still here and narrows to positive infinity.
        return (float) dist;
    }

    public float getSquaredDistanceToClosestEdge( MPPoint point ) {
        return computeSquaredDistance(point.getLat(), point.getLng(), true);
    }

    public boolean isInside( MPPoint point ) {
        return containsPoint(point.getLat(), point.getLng());
    }

    /**
     * Method to compute the weight of the given [MPLatLng] with respect to this geometry.
     *
     * The return value represents the squared distance to the closest edge, without checking the bounding box first.
     * 
     * @param latLng The [MPLatLng] to compute weight for.
     * @return weight of the [MPLatLng]
     */
    float squaredEdgeDistance( MPLatLng latLng ) {
        return computeSquaredDistance(latLng.getLat(), latLng.getLng(), false);
    }

    /**
     * Method to compute the distance of {@param latLng} to the closest edge of the polygon.
     *
     * The value returned represents a "squared edge" distance, as opposed to a normal straight line distance in meters.
     * This prevents additional unnecessary calculations of the square root.
     *
     * Returns -1 if the point is outside the bounding box.
     * @param latLng The value to get the distance to.
     * @return The distance to the closest edge.
     */
    public float getSquaredDistanceToClosestEdge( MPLatLng latLng ) {
        return computeSquaredDistance(latLng.getLat(), latLng.getLng(), true);
    }

    /**
     * Method to check if a {@param latLng} is inside the polygon.
     *
     * @param latLng The coordinate to check if is inside the polygon.
     * @return    true if the point is inside the polygon.
     */
    @Override
    public boolean isInside( MPLatLng latLng ) {
        return containsPoint(latLng.getLat(), latLng.getLng());
    }

    /**
     * Resets all cached values
     */
    @Override
    void clearCache() {
        super.clearCache();
        position = null;
        latLngBounds = null;
        bounds = null;
        area = -1;
    }

    /**
     * Method to check whether the given latitude/longitude point is within the poly geometry.
     *
     * @param lat_deg double The latitude of the position.
     * @param lng_deg double The longitude of the position.
     * @return true if the point is inside the geometry.
     */
    private boolean containsPoint(double lat_deg, double lng_deg) {
        if (lat_deg > mBbox[3] || lat_deg < mBbox[1] || lng_deg > mBbox[2] || lng_deg < mBbox[0]) {
            return false;
        }
        int k = mCoordinates.length;
        boolean inside = false;
        // Polygons are tried from last to first, and each must have at least one ring. The first
        // whose outer ring holds the point, outside all its holes, returns true. A point in a hole
        // of a polygon moves on to the remaining polygons.
        while (--k >= 0) {
            double[][][] poly = mCoordinates[k];

            // Check the outer ring of this polygon
            inside = isInsideRing(lat_deg, lng_deg, poly[0]);

            // Check that we haven't stepped into a inner ring === a hole
            int hole_count = poly.length;
            if (inside && hole_count > 1) {
                for (int i = 1; i < hole_count; i++) {
                    // if we stepped into the hole, we are not over this poly, so try the others
                    if (isInsideRing(lat_deg, lng_deg, poly[i])) {
                        inside = false;
                        break;
                    }
                }

            }
            if (inside) {
                return true;
            }
        }
        // Reached only when no polygon matched, so always false here; an empty coordinate array
        // also ends here.
        return inside;
    }

    /**
     * Even-odd test: a ray from the point toward increasing longitude flips the state at each edge
     * it crosses.
     */
    static boolean isInsideRing(double lat_deg, double lng_deg, double[][] poly_coords) {
        int i, j;
        boolean inside_ring = false;

        int corner = poly_coords.length;
        j = corner - 1;
        for (i = 0; i < corner; i++) {
            double[] j_corner = poly_coords[j];
            double[] i_corner = poly_coords[i];

            boolean i_side = (i_corner[1] > lat_deg);
            boolean j_side = (j_corner[1] > lat_deg);
            // Different sides imply different latitudes, so the division never hits zero. The
            // right-hand side is the edge's longitude at the query latitude.
            if (i_side != j_side && (lng_deg < (j_corner[0] - i_corner[0]) * (lat_deg - i_corner[1]) / (j_corner[1] - i_corner[1]) + i_corner[0])) {
                inside_ring = !inside_ring;
            }
            j = i;
        }
        return inside_ring;
    }

    /**
     * MPMultiPolygonGeometry Constructor.
     */
    public MPMultiPolygonGeometry() {
        super();

        type = "MultiPolygon";
       
        flags = 5;
        area = -1; // Area < 0 is indication of non set value, and was not yet computed
    }

    /**
     *  Returns the bounds.
     *  NB! Caching result!
     * @return MICoordinateBounds
     *
     */
    final MICoordinateBounds getBounds() {
        if (bounds == null) {
            // The bbox stores longitude first, but MICoordinate takes latitude first, so the
            // indices swap. The maximum corner is passed first.
            bounds = new MICoordinateBounds(new MICoordinate(mBbox[3], mBbox[2]), new MICoordinate(mBbox[1], mBbox[0]));
        }
        return bounds;
    }

    @Override
    public float getArea() {
        // Computed once per cache reset, using the bbox minimum latitude as reference.
        if (area < 0) {
            area = (float)sphericalUtils.updateReferenceLatitude(mBbox[1]).area(mCoordinates);
            if (area <= 0.0f) {
                area = 0.001f; // keep area greater than 0;
            }
        }
        return area;
    }
    
    /**
     * Returns the bounding box of the MultiPolygon Geometry object.
     *
     * @return A double[] representing the bounding box.
     */
    public double[] getBBox() {
        // Returns the stored array, not a copy. Cached bounds and area are only reset through
        // setBBox.
        return mBbox;
    }
    
    /**
     * Returns the coordinates of the MultiPolygon Geometry object.
     *
     * @return A double[][][][] representing the object's coordinates.
     */
    public double[][][][] getCoordinates() {
        return mCoordinates;
    }

    /**
     * Returns the LatLngBounds of the MultiPolygon Geometry object.
     *
     * @return A LatLngBounds.
     */
    public MPLatLngBounds getLatLngBounds() {
        // Built from outer rings only, not from mBbox, so the two can differ. The ±1000 seeds lie
        // beyond any valid coordinate, so the first vertex replaces them. With no polygons, the
        // seeds reach the builder unchanged.
        if (latLngBounds == null) {
            double max_lng;
            double max_lat;
            double min_lat;
            double min_lng;

            int k = mCoordinates.length;
            max_lng = max_lat = -1000;
            min_lng = min_lat = 1000;
            while (--k >= 0) {
                double[][] coords = mCoordinates[k][0];
                for (double[] coord : coords) {
                    double lng = coord[0];
                    double lat = coord[1];
                    if (lng < min_lng) {
                        min_lng = lng;
                    }
                    if (lng > max_lng) {
                        max_lng = lng;
                    }
                    if (lat < min_lat) {
                        min_lat = lat;
                    }
                    if (lat > max_lat) {
                        max_lat = lat;
                    }
                }
            }
            MPLatLngBounds.Builder builder = new MPLatLngBounds.Builder();
            builder.include(new MPLatLng(min_lat, min_lng));
            builder.include(new MPLatLng(max_lat, max_lng));
            latLngBounds = builder.build();
        }
        return latLngBounds;
    }

    /**
     * Returns the center location of the MultiPolygon Geometry Object.
     *
     * @return The average of the outer ring points.
     */
    public MPPoint getPosition() {
        // Plain vertex average over all outer rings, not an area centroid. Example: square
        // (0,0),(2,0),(2,2),(0,2) gives (1,1). If the ring repeats (0,0) at the end, the 5 points
        // give (0.8, 0.8). With no polygons, count is 0 and both values become NaN.
        if (position == null) {
            double lng_sum = 0.0;
            double lat_sum = 0.0;
            int k = mCoordinates.length;
            int count = 0;
            while (--k >= 0) {
                // Note only the outer (first array, should be marked as such)
                double[][] coords = mCoordinates[k][0];
                count += coords.length;
                for (double[] coord : coords) {
                    lat_sum += coord[1];
                    lng_sum += coord[0];
                }
            }
            double inv_count = 1.0 / count;
            position = new MPPoint(lat_sum * inv_count, lng_sum * inv_count);
        }
        return position;
    }
    
    /**
     * Sets the bounding box of the MultiPolygon Geometry object.
     *
     * @param bbox A double[] representing the bounding box.
     */
    public void setBBox(double bbox[]) {
        // Keeps the caller's array. clearCache must follow so cached bounds, position and area are
        // rebuilt.
        mBbox = bbox;
        clearCache();
    }
    
    /**
     * Sets the coordinates of the MultiPolygon Geometry object.
     *
     * @param coordinates A double[][][][] representing an MultiPolygon Geometry
     * object.
     */
    public void setCoordinates(double coordinates[][][][]) {
        // Same rule as setBBox: cached values derived from the old coordinates are dropped.
        mCoordinates = coordinates;
        clearCache();
    }

    public List<MPPolygonGeometry> toMPPolygonGeometries() {
        List<MPPolygonGeometry> mpPolygonGeometries = new ArrayList<>();
        for(double [][][] coordinate : mCoordinates ) {
            mpPolygonGeometries.add(new MPPolygonGeometry(coordinate));
        }
        return mpPolygonGeometries;
    }

    @Override
    public String toString() {
        if (MPDebugLog.isDeveloperMode()) {
            // Prints the cached area field, which is -1 until getArea has run.
            return String.format(Locale.ROOT,"BBOX: [%.4f, %.4f, %.4f, %.4f] / a: %.2f", mBbox[0], mBbox[1], mBbox[2], mBbox[3], area);
        } else {
            return  super.toString();
        }
    }

    /**
     * Serializes MPMultiPolygonGeometry objects into a Feature Geometry GeoJSON object.
     */
    static class GeoJSONFeatureAdapter implements JsonSerializer {
        @Override
        public JsonElement serialize(Object obj, Type typeOfSource, JsonSerializationContext context) {
            // Writes "type" = "Feature", a "geometry" with the type and coordinates, and an empty
            // "properties". "bbox" is written only when one is set. Coordinates are copied level
            // by level in stored [lng, lat] order.
            MPMultiPolygonGeometry value = (MPMultiPolygonGeometry) obj;
            JsonObject ret = new JsonObject();
            ret.addProperty("type", "Feature");
            if (value.mBbox != null) {
                JsonArray bbox = new JsonArray(value.mBbox.length);
                for (double bboxValue : value.mBbox) {
                    bbox.add(bboxValue);
                }
                ret.add("bbox", bbox);
            }
            JsonObject geometry = new JsonObject();
            JsonObject properties = new JsonObject();
            geometry.addProperty("type", value.type);
            JsonArray coordinates = new JsonArray();
            for (double[][][] coord : value.mCoordinates) {
                JsonArray array1 = new JsonArray();
                for (double[][] doubles : coord) {
                    JsonArray array2 = new JsonArray();
                    for (double[] aDouble : doubles) {
                        JsonArray array3 = new JsonArray();
                        for (double anADouble : aDouble) {
                            array3.add(anADouble);
                        }
                        array2.add(array3);
                    }
                    array1.add(array2);
                }
                coordinates.add(array1);
            }
            geometry.add("coordinates", coordinates);
            ret.add("geometry", geometry);
            ret.add("properties", properties);
            return ret;
        }
    }
}
