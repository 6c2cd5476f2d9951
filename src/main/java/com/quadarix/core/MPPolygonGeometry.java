/*
 * Holds a GeoJSON polygon as raw [lng, lat] rings plus a bbox. It answers point containment and
 * nearest-boundary distance from that data, and lazily derives bounds, centre, area and lat/lng
 * rings into transient fields that Gson does not serialize. clearCache drops those cached values,
 * so it has to run after mCoordinates or mBbox change, or stale results are returned.
 * containsPoint rejects by bbox, then tests the outer ring and each hole; computeSquaredDistance
 * scans edges, then vertices. The nested adapter writes the polygon back out as a GeoJSON Feature.
 */
package com.quadarix.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;
import com.mapspeople.micommon.MICoordinate;
import com.mapspeople.micommon.MICoordinateBounds;
import com.mapspeople.micommon.MIPath;
import com.mapspeople.micommon.MIPolygon;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A Polygon Geometry object is a list of rings: ring 0 is the outer boundary and the rest are
 * holes. Each ring is a list of [lng, lat] pairs.
 */
public class MPPolygonGeometry extends MPGeometry {
    /**
     * Bounds order: [minLng, minLat, maxLng, maxLat].
     */
    @SerializedName("bbox")
    protected double[]             mBbox;
    /**
     * Indexed as [ring][point][axis], with axis 0 as longitude and 1 as latitude; every method
     * here reads the pairs in that order.
     */
    @SerializedName("coordinates")
    protected double[][][]         mCoordinates;

    /**
     * Values built on first use; null, or -1 for area, means not yet computed.
     */
    private transient MPPoint                position;
    private transient MPLatLngBounds         latLngBounds;
    private transient MICoordinateBounds     bounds;
    private transient List<List<MPLatLng>>   gmsPath;
    private transient float                  area;
    /**
     * computeSquaredDistance replaces this with one built for the query latitude, and getArea
     * calls updateReferenceLatitude on it with the bbox minimum latitude before measuring.
     */
    private transient MPFastSphericalUtils   sphericalUtils = new MPFastSphericalUtils(0.0);

    /**
     * MPPolygonGeometry Constructor.
     */
    public MPPolygonGeometry() {
        super();
        type = "Polygon";
        flags = 4;
        // -1 marks the area as not computed; getArea only computes while it is negative.
        area = -1;
    }

    /**
     * Builds a polygon from its rings; the bounding box is taken from the outer ring.
     *
     * @param coordinates A double[][][] representing a Polygon Geometry object.
     */
    public MPPolygonGeometry(double[][][] coordinates) {
        this();
        // Starts inverted so the first point sets each bound. With no rings the box stays inverted
        // and containsPoint rejects every point. E.g. ring [[10,50],[12,51]] gives [10, 50, 12,
        // 51].
        double[] bbox = new double[] { 1000, 1000, -1000, -1000 };
        if (coordinates.length > 0) {
            for (double[] coord : coordinates[0]) {
                bbox[0] = Math.min(bbox[0], coord[0]);
                bbox[1] = Math.min(bbox[1], coord[1]);
                bbox[2] = Math.max(bbox[2], coord[0]);
                bbox[3] = Math.max(bbox[3], coord[1]);
            }
        }
        mBbox = bbox;
        mCoordinates = coordinates;
    }

    /**
     * Scaled squared distance to the nearest point on any edge, scanning every ring including
     * holes. With fastInside, a point outside the bbox returns -1 before any scanning.
     */
    private float computeSquaredDistance( double lat_deg, double lng_deg, boolean fastInside ) {
        // Only the fast path checks the bbox; -1 cannot be a squared distance, so callers can tell
        // a box miss apart.
        if(fastInside) {
            if(lat_deg > mBbox[3] || lat_deg < mBbox[1] || lng_deg > mBbox[2] || lng_deg < mBbox[0]) {
                return -1.0f;
            }
        }

        // The spherical helper is rebuilt for the query latitude before any distance is measured.
        sphericalUtils = new MPFastSphericalUtils(lat_deg);
        double dist = Double.MAX_VALUE;
        double tmp_dist;
        // Rings are scanned from last to first; the order does not change the minimum.
        int r = mCoordinates.length;

        while(--r >= 0)
        {
            double[][] coords = mCoordinates[r];
            int m = coords.length;

            while(--m >= 0)
            {
                double[] edge_end = coords[m];
                // Index 0 pairs with the last point, so the edge that wraps round the ring is
                // measured too.
                double[] edge_start = coords[(m > 0 ? m - 1 : coords.length - 1)];

                double v_x = edge_start[0] - edge_end[0];
                double v_y = edge_start[1] - edge_end[1];

                // Gives the fraction along the edge from edge_end toward edge_start where the
                // query point projects. E.g. end (0,0), start (2,0) and query lng 1, lat 1 give
                // v=(2,0), e_t=2/4=0.5 and foot (1,0). A zero-length edge makes the divisor 0: the
                // result is ±infinity, which is skipped below, or NaN, which fails both tests and
                // reaches the degenerate branch.
                double e_t = ((lng_deg - edge_end[0]) * v_x + (lat_deg - edge_end[1]) * v_y) / (v_x * v_x + v_y * v_y);

                double point_x;
                double point_y;

                // A foot beyond either end is not on the edge; -1 skips it, and the vertex pass
                // covers that end.
                if(e_t < 0 || e_t > 1)
                {
                    tmp_dist = -1.0f;
                }
                else
                {
                    if(e_t == 0 || (edge_end[0] == edge_start[0] && edge_end[1] == edge_start[1])) {
                        point_x = edge_end[0];
                        point_y = edge_end[1];
                    } else if(e_t == 1) {
                        point_x = edge_start[0];
                        point_y = edge_start[1];
                    } else {
                        point_x = edge_end[0] + e_t * v_x;
                        point_y = edge_end[1] + e_t * v_y;
                    }
                    // point_y is latitude and point_x longitude; the factor 0.25 is applied the
                    // same way in both passes, so edge and vertex distances compare directly.
                    tmp_dist = sphericalUtils.sqrDistance(lat_deg, lng_deg, point_y, point_x) * 0.25;
                }
                if((tmp_dist >= 0) && (tmp_dist < dist)) {
                    dist = tmp_dist;
                }
            }
        }
        // Vertex pass: the nearest point can be a vertex that no edge projection reaches, so
        // vertex distances are always compared as well.
        r = mCoordinates.length;
        while(--r >= 0) {
            for (double[] point_coordinate : mCoordinates[r]) {
                tmp_dist = sphericalUtils.sqrDistance(lat_deg, lng_deg, point_coordinate[1], point_coordinate[0]) * 0.25;
                if((tmp_dist >= 0) && (tmp_dist < dist)) {
                    dist = tmp_dist;
                }
            }
        }
        // With no rings, dist stays Double.MAX_VALUE, which becomes float infinity here.
        return (float) dist;
    }

    /**
     * Squared distance to the closest edge, without checking the bounding box first.
     */
    float squaredEdgeDistance( MPLatLng latLng ) {
        // Never returns -1 because fastInside is false; a point inside still gets its distance to
        // the nearest outer or hole boundary.
        return computeSquaredDistance(latLng.getLat(), latLng.getLng(), false);
    }

    public boolean isInside( MPPoint point ) {
        return containsPoint(point.getLat(), point.getLng());
    }

    @Override
    public boolean isInside( MPLatLng latLng ) {
        return containsPoint(latLng.getLat(), latLng.getLng());
    }

    /**
     * Resets all cached values
     */
    @Override
    void clearCache() {
        // Runs the base reset first; the coordinate arrays and bbox are kept.
        super.clearCache();
        position = null;
        latLngBounds = null;
        bounds = null;
        gmsPath = null;
        area = -1;
    }

    /**
     * Inside the outer ring and in none of the holes.
     */
    private boolean containsPoint(double lat_deg, double lng_deg) {
        // Cheap bbox rejection before any ring test.
        if (lat_deg > mBbox[3] || lat_deg < mBbox[1] || lng_deg > mBbox[2] || lng_deg < mBbox[0]) {
            return false;
        }
        // A polygon with no rings, or a point outside the outer ring, counts as outside.
        if (mCoordinates.length == 0 || !MPMultiPolygonGeometry.isInsideRing(lat_deg, lng_deg, mCoordinates[0])) {
            return false;
        }
        // Starting at 1 skips the outer ring; falling in any hole makes the point outside.
        for (int i = 1; i < mCoordinates.length; i++) {
            if (MPMultiPolygonGeometry.isInsideRing(lat_deg, lng_deg, mCoordinates[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     *  Returns the bounds, maximum corner first.
     *  NB! Caching result!
     */
    final MICoordinateBounds getBounds() {
        if (bounds == null) {
            // MICoordinate takes latitude first, as in toMIPolygon, so the corners are (maxLat,
            // maxLng) then (minLat, minLng), both read from mBbox rather than from the rings.
            bounds = new MICoordinateBounds(new MICoordinate(mBbox[3], mBbox[2]), new MICoordinate(mBbox[1], mBbox[0]));
        }
        return bounds;
    }

    @Override
    public float getArea() {
        if (area < 0) {
            // Clamping also keeps the cached value non-negative, so later calls reuse it instead
            // of recomputing.
            area = (float)sphericalUtils.updateReferenceLatitude(mBbox[1]).area(mCoordinates);
            if (area <= 0.0f) {
                area = 0.001f; // keep area greater than 0;
            }
        }
        return area;
    }

    /**
     * Returns the LatLngBounds of the outer ring.
     */
    public MPLatLngBounds getLatLngBounds() {
        // Computed from the outer ring, not from mBbox, so it follows the coordinates even when a
        // parsed bbox differs. E.g. ring [[10,50],[12,51],[11,52]] gives (50,10) to (52,12).
        if (latLngBounds == null) {
            double max_lng = -1000;
            double max_lat = -1000;
            double min_lat = 1000;
            double min_lng = 1000;
            // With no rings, the builder receives (1000,1000) and (-1000,-1000).
            if (mCoordinates.length > 0) {
                for (double[] coord : mCoordinates[0]) {
                    min_lng = Math.min(min_lng, coord[0]);
                    max_lng = Math.max(max_lng, coord[0]);
                    min_lat = Math.min(min_lat, coord[1]);
                    max_lat = Math.max(max_lat, coord[1]);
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
     * Returns the average of the outer ring points.
     */
    public MPPoint getPosition() {
        // Stays null when there are no rings, and is then retried on each call. E.g. points
        // (0,0),(2,0),(2,2),(0,2) average to lat 1, lng 1; a repeated closing point is counted
        // like any other.
        if (position == null && mCoordinates.length > 0) {
            double lng_sum = 0.0;
            double lat_sum = 0.0;
            double[][] coords = mCoordinates[0];
            for (double[] coord : coords) {
                lat_sum += coord[1];
                lng_sum += coord[0];
            }
            double inv_count = 1.0 / coords.length;
            position = new MPPoint(lat_sum * inv_count, lng_sum * inv_count);
        }
        return position;
    }

    /**
     * The rings as lists of MPLatLng: the outer ring first, then the holes.
     */
    public List<List<MPLatLng>> getGmsPath() {
        // Swaps each [lng, lat] pair into MPLatLng(lat, lng); the cached lists are returned as
        // they are, so a caller's changes persist until clearCache.
        if (gmsPath == null) {
            List<List<MPLatLng>> rings = new ArrayList<>(mCoordinates.length);
            for (double[][] ring : mCoordinates) {
                List<MPLatLng> path = new ArrayList<>(ring.length);
                for (double[] coord : ring) {
                    path.add(new MPLatLng(coord[1], coord[0]));
                }
                rings.add(path);
            }
            gmsPath = rings;
        }
        return gmsPath;
    }

    MIPolygon toMIPolygon() {
        ArrayList<MIPath> inner = new ArrayList<>();
        // Starts empty so a polygon with no rings still yields an outer path.
        MIPath outer = new MIPath(new ArrayList<>());
        for (int r = 0; r < mCoordinates.length; r++) {
            ArrayList<MICoordinate> coords = new ArrayList<>(mCoordinates[r].length);
            for (double[] coord : mCoordinates[r]) {
                coords.add(new MICoordinate(coord[1], coord[0]));
            }
            if (r == 0) {
                outer = new MIPath(coords);
            } else {
                inner.add(new MIPath(coords));
            }
        }
        return new MIPolygon(outer, inner);
    }

    @Override
    public String toString() {
        if (MPDebugLog.isDeveloperMode() && mBbox != null) {
            // area prints as -1 until getArea has run.
            return String.format(Locale.ROOT,"BBOX: [%.4f, %.4f, %.4f, %.4f] / a: %.2f", mBbox[0], mBbox[1], mBbox[2], mBbox[3], area);
        } else {
            return  super.toString();
        }
    }

    /**
     * Serializes MPPolygonGeometry objects into a Feature Geometry GeoJSON object.
     */
    static class GeoJSONFeatureAdapter implements JsonSerializer<MPPolygonGeometry> {
        @Override
        public JsonElement serialize(MPPolygonGeometry value, Type typeOfSource, JsonSerializationContext context) {
            // Wraps the geometry in a Feature with empty properties. The bbox is written only when
            // present, and coordinates are copied value by value in [ring][point][axis] order.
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
            geometry.addProperty("type", value.type);
            JsonArray coordinates = new JsonArray();
            for (double[][] ring : value.mCoordinates) {
                JsonArray array1 = new JsonArray();
                for (double[] coord : ring) {
                    JsonArray array2 = new JsonArray();
                    for (double c : coord) {
                        array2.add(c);
                    }
                    array1.add(array2);
                }
                coordinates.add(array1);
            }
            geometry.add("coordinates", coordinates);
            ret.add("geometry", geometry);
            ret.add("properties", new JsonObject());
            return ret;
        }
    }
}
