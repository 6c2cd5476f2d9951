/*
 * Resolves a map tap to a location. run projects the tap to screen pixels, converts a square of 48
 * scaled units centred on it back to coordinates, and queries the locations in that area on the
 * tap's floor. It keeps those that are in the candidate list, larger than a set fraction of the
 * square, contain the tap and are selectable. It then sorts them and lets the map click listener
 * consume the result; otherwise it passes the first one to the selection listener.
 */
package com.quadarix.core;

import android.content.Context;
import android.graphics.Point;

import com.quadarix.core.models.MPLatLng;

import java.util.ArrayList;
import java.util.Collections;

class MapTapHandler implements Runnable {
    static final String LOG_TAG = "b3";
    Context context;
    int floorIndex;
    MPIProjection projection;
    MPLatLng latLng;
    OnLocationSelectedListener selectionListener;
    ArrayList<MPLocation> candidates;
    MPOnMapClickListener clickListener;

    MapTapHandler(MPLatLng ll, MPIProjection p, OnLocationSelectedListener list, Context c, int floor, ArrayList<MPLocation> cand, MPOnMapClickListener mpclist) {
        this.latLng = ll;
        this.projection = p;
        this.selectionListener = list;
        this.context = c;
        this.floorIndex = floor;
        this.candidates = cand;
        this.clickListener = mpclist;
    }

    /**
     * Orders locations that contain the tap before those that do not, then by smaller squared
     * distance to the geometry's edge. Any geometry that is not a multipolygon is cast to a
     * polygon.
     */
    private int compareLocations(MPLocation loc1, MPLocation loc2) {
        MPGeometry geom1 = loc1.getGeometry();
        MPGeometry geom2 = loc2.getGeometry();
        boolean geom1_inside = geom1.isInside(this.latLng);
        boolean geom2_inside = geom2.isInside(this.latLng);
        if (geom1_inside != geom2_inside) {
            if (!geom1_inside) {
                return 1;
            }
            return -1;
        }
        float geom1_dist = geom1 instanceof MPMultiPolygonGeometry ? ((MPMultiPolygonGeometry) geom1).squaredEdgeDistance(this.latLng) : ((MPPolygonGeometry) geom1).squaredEdgeDistance(this.latLng);
        float geom2_dist = geom2 instanceof MPMultiPolygonGeometry ? ((MPMultiPolygonGeometry) geom2).squaredEdgeDistance(this.latLng) : ((MPPolygonGeometry) geom2).squaredEdgeDistance(this.latLng);
        if (geom1_dist < geom2_dist) {
            return -1;
        }
        return geom1_dist > geom2_dist ? 1 : 0;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Without a context the tap is reported with no candidates and nothing is selected.
        if (this.context == null) {
            if (this.clickListener != null) {
                this.clickListener.onMapClick(this.latLng, new ArrayList<>());
            }
            return;
        }
        Point pixelCoord = this.projection.toScreenLocation(this.latLng);
        if (pixelCoord != null) {
            // Half the scaled size; if scaleDimension(48) gives 96, a tap at (500, 800) yields
            // corners (548, 752) and (452, 848).
            int markerBound = DisplayScale.scaleDimension(48) >> 1;
            Point northEast = new Point(pixelCoord.x + markerBound, pixelCoord.y - markerBound);
            Point southWest = new Point(pixelCoord.x - markerBound, pixelCoord.y + markerBound);
            MPLatLng northEastLatLng = this.projection.fromScreenLocation(northEast);
            MPLatLng southWestLatLng = this.projection.fromScreenLocation(southWest);
            // If either corner cannot be mapped back, the tap is dropped without notifying the
            // click listener.
            if (northEastLatLng == null || southWestLatLng == null) {
                return;
            }
            MPMapExtend markerCoverBounds = new MPMapExtend(southWestLatLng, northEastLatLng);
            ArrayList<MPLocation> locations = (ArrayList<MPLocation>) QuadaRix.getInstance().getLocationService().getLocationsInViewport(markerCoverBounds, this.floorIndex, false);
            // A location's area must exceed 0.3402778 times the square's area, so smaller features
            // inside the square are skipped.
            float squaredFilterSize = ((float) markerCoverBounds.area()) * 0.3402778f;
            ArrayList<MPLocation> possible_locations = new ArrayList<>(locations.size());
            if (!locations.isEmpty()) {
                int n_possible = locations.size();
                // Walks the results from last to first, so kept locations start in reverse query
                // order; the stable sort keeps that order for ties.
                while (--n_possible >= 0) {
                    MPLocation l = locations.get(n_possible);
                    if (this.candidates.contains(l) && l.getGeometry().getArea() > squaredFilterSize && l.getGeometry().isInside(this.latLng) && l.isSelectable()) {
                        possible_locations.add(l);
                    }
                }
            }
            if (!possible_locations.isEmpty()) {
                // Every kept location contains the tap, so in practice the order comes from edge
                // distance.
                Collections.sort(possible_locations, (loc1, loc2) -> compareLocations(loc1, loc2));
            }
            if (this.clickListener != null) {
                if (possible_locations.isEmpty()) {
                    possible_locations = new ArrayList<>();
                }
                // A true result means the app consumed the tap, and nothing is selected.
                if (this.clickListener.onMapClick(this.latLng, possible_locations)) {
                    return;
                }
            }
            if (possible_locations.isEmpty()) {
                return;
            }
            MPLocation location = possible_locations.get(0);
            if (location != null) {
                this.selectionListener.onLocationSelected(location);
                return;
            }
            return;
        }
        // A tap that cannot be projected is still reported to the click listener, with no
        // candidates.
        MPDebugLog.LogE(LOG_TAG, "Map tapped with invalid LatLng that cannot be parsed to a screen coordinate");
        if (this.clickListener != null) {
            this.clickListener.onMapClick(this.latLng, new ArrayList<>());
        }
    }
}
