package com.quadarix.core;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Class defining a route between two geographic locations. This contains a list of legs, which
 * in turn contains information about geographic coordinates, distances and times.
 */
public class MPRoute {
    @SerializedName("summary")
    private String summary;
    @SerializedName("copyrights")
    private String copyrights;
    @SerializedName("legs")
    private final List<MPRouteLeg> legs;
    @SerializedName("warnings")
    private String[] warnings;
    @SerializedName("restrictions")
    private String[] restrictions;
    @SerializedName("bounds")
    private final Object boundsMap;

    private final transient MPLatLngBounds bounds;

    /**
     * Legs are kept by reference and the bounds are computed once here, so later changes to the
     * list do not update the bounds. Summary, warnings and restrictions stay null with this
     * constructor.
     */
    public MPRoute(List<MPRouteLeg> legs) {

        this.legs = legs;
        bounds = computeBounds(this.legs);
        boundsMap = boundsToMap(bounds);
        // The year comes from the device calendar at construction time, for example "Map data ©"
        // followed by the current year.
        copyrights = "Map data \u00A9" + Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Joins two routes into one. Both r1 and r2 must be non-null. The summary is taken from r1
     * only.
     */
    MPRoute(List<MPRouteLeg> legs, MPRoute r1, MPRoute r2) {
        this.legs = legs;
        this.bounds = computeBounds(this.legs);
        boundsMap = boundsToMap(bounds);

        if (r1.getCopyrights() != null) {
            if (r1.getCopyrights().equals(r2.getCopyrights())) {
                copyrights = r1.getCopyrights();// Copyrights are same
            } else {
                copyrights = r1.getCopyrights() + ", " + r2.getCopyrights(); // merge copyrights
            }
        } else if (r2.getCopyrights() != null) {
            copyrights = r2.getCopyrights();
        } else if (copyrights == null || copyrights.isEmpty()) {
            copyrights = "Map data \u00A9" + Calendar.getInstance().get(Calendar.YEAR);
        }

        // mergeStrings never returns null, so after a merge these arrays are at least empty,
        // unlike with the public constructor.
        warnings = mergeStrings(r1.getWarnings(), r2.getWarnings());
        restrictions = mergeStrings(r1.getRestrictions(), r2.getRestrictions());
        summary = r1.getSummary();
    }

    /**
     * Compute route bounds
     */
    static MPLatLngBounds computeBounds(List<MPRouteLeg> legs) {
        // Null or empty legs give null bounds. Otherwise the bounds span every coordinate of every
        // leg, and legs without coordinates add nothing.
        if (legs == null || legs.isEmpty()) {
            return null;
        }
        MPLatLngBounds.Builder bounds = new MPLatLngBounds.Builder();
        for (MPRouteLeg leg : legs) {
            for (MPLatLng latLng : leg.getLatLngs()) {
                bounds.include(latLng);
            }
        }
        return bounds.build();
    }

    /**
     * Builds the nested map that getLatLngBounds reads back: "southwest" and "northeast", each
     * holding "lat" and "lng" doubles. The keys and value types must stay in step with that
     * reader.
     */
    static LinkedTreeMap boundsToMap(MPLatLngBounds bounds) {
        if (bounds == null) {
            return null;
        }
        LinkedTreeMap m = new LinkedTreeMap();
        LinkedTreeMap southWest = new LinkedTreeMap();
        LinkedTreeMap northEast = new LinkedTreeMap();
        southWest.put("lat", bounds.getSouthWest().getLat());
        southWest.put("lng", bounds.getSouthWest().getLng());
        northEast.put("lat", bounds.getNorthEast().getLat());
        northEast.put("lng", bounds.getNorthEast().getLng());
        m.put("southwest", southWest);
        m.put("northeast", northEast);

        return m;
    }

    @Deprecated
    void setRestrictions(String[] restrictions) {
        this.restrictions = restrictions;
    }


    /**
     * Returns a new array with a1's items followed by a2's, duplicates included. A null input
     * counts as empty, and two nulls give a zero-length array.
     */
    static String[] mergeStrings(String[] a1, String[] a2) {
        if (a1 != null && a2 != null) {
            List<String> list = new ArrayList<>();
            Collections.addAll(list, a1);
            Collections.addAll(list, a2);
            String[] t = new String[list.size()];
            return list.toArray(t);
        } else if (a1 == null && a2 != null) {
            List<String> list = new ArrayList<>();
            Collections.addAll(list, a2);
            return list.toArray(new String[list.size()]);
        } else if (a2 == null && a1 != null) {
            List<String> list = new ArrayList<>();
            Collections.addAll(list, a1);
            return list.toArray(new String[list.size()]);
        }

        return new String[0];
    }

    /**
     * Find the nearest segment in a route in parts of the route that are in the specified floor, to the given point.
     *
     * @param location The point for which to find the closest segment.
     * @param floor    The floor that needs to match.
     * @return Data object containg the parent leg, parent step and projection of the location onto the step geometry that is closest.
     */
    public MPRouteSegmentPath findNearestSegmentPathFromPoint(MPPoint location, int floor) {

        // Project the location onto every route segment (pair of consecutive coordinates) and keep the closest one
        double minDistance = Double.MAX_VALUE;
        // Leg and step start at -1 and projection at null. They stay that way if no step on the
        // floor has at least two coordinates.
        MPRouteSegmentPath result = new MPRouteSegmentPath();

        for (int li = 0; li < legs.size(); li++) {
            MPRouteLeg leg = legs.get(li);


            for (int si = 0; si < leg.getSteps().size(); si++) {
                MPRouteStep step = leg.getSteps().get(si);

                // Only the step's end floor is compared, so a step that changes floor is matched
                // by where it ends.
                if (step.getEndLocation().getFloorIndex() == floor) {
                    List<MPRouteCoordinate> geom = step.getGeometry();

                    // Starting at 1 pairs each coordinate with the one before it, so a geometry
                    // with fewer than two coordinates yields no segment.
                    for (int gi = 1; gi < geom.size(); gi++) {
                        MPLatLng segStart = geom.get(gi - 1).getLatLng();
                        MPLatLng segEnd = geom.get(gi).getLatLng();

                        MPLatLng projectionPoint = LineProjection.projectOnSegment(location.getLatLng(), segStart, segEnd);
                        double dist = GeoMath.haversineDistance(location.getLatLng(), projectionPoint);

                        // On equal distances the latest segment is used
                        if (dist <= minDistance) {
                            minDistance = dist;
                            result.leg = li;
                            result.projection = projectionPoint;

                            // The step index is only recorded for legs that are not QuadaRix legs
                            if (! leg.isQuadaRix()) {
                                result.step = si;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * @return The bounds of the route.
     */
    public Object getBounds() {
        // Returns the map form built by boundsToMap, or null when there are no legs.
        // getLatLngBounds gives the typed value.
        return boundsMap;
    }

    /**
     * Get a flattened list of steps for the whole route
     */
    public List<MPRouteStep> getCollapsedSteps() {

        // Counting first sizes the list exactly before the steps are copied in.
        int totalSteps = 0;
        for(MPRouteLeg leg : legs)
            totalSteps += leg.getSteps().size();

        List<MPRouteStep> steps = new ArrayList<>(totalSteps);

        for(MPRouteLeg leg : legs)
            steps.addAll(leg.getSteps());


        return steps;
    }

    /**
     * @return The copyrights of the route.
     */
    public String getCopyrights() {
        return copyrights;
    }

    /**
     * @return Total distance for all legs
     */
    public int getDistance() {
        // The sum is a float, so fractions are dropped only once: legs of 10.7 and 5.6 give 16.
        float distance = 0;
        for (MPRouteLeg leg : legs) {
            distance += leg.getDistance();
        }
        return (int) distance;
    }

    /**
     * @return Total time for all legs
     */
    public int getDuration() {
        // Truncates once, in the same way as getDistance.
        float duration = 0;
        for (MPRouteLeg leg : legs) {
            duration += leg.getDuration();
        }
        return (int) duration;
    }

    /**
     * @return The LatLngBounds of the route.
     */
    @SuppressWarnings("unchecked")
    public MPLatLngBounds getLatLngBounds() {
        // The computed bounds win. The map under the "bounds" key is read only when they are
        // absent, and it must have the nested shape and Double values that the casts below expect.
        MPLatLngBounds boundsRes = null;
        if (this.bounds != null) {
            boundsRes = this.bounds;
        } else if (this.boundsMap != null) {
            LinkedTreeMap bMap = (LinkedTreeMap) this.boundsMap;
            MPLatLng sw = new MPLatLng(
                    (double) ((LinkedTreeMap) bMap.get("southwest")).get("lat"),
                    (double) ((LinkedTreeMap) bMap.get("southwest")).get("lng")
            );
            MPLatLng ne = new MPLatLng(
                    (double) ((LinkedTreeMap) bMap.get("northeast")).get("lat"),
                    (double) ((LinkedTreeMap) bMap.get("northeast")).get("lng")
            );

            boundsRes = new MPLatLngBounds(sw, ne);
        }

        return boundsRes;
    }

    /**
     * @return An array of route legs.
     */
    public List<MPRouteLeg> getLegs() {
        // This is the live list, not a copy. Edits to it do not refresh the bounds computed at
        // construction.
        return legs;
    }

    /**
     * @return An array of restrictions.
     * @deprecated
     */
    @Deprecated()
    public String[] getRestrictions() {
        return restrictions;
    }

    /**
     * @return A brief description of the route.
     */
    public String getSummary() {
        return summary;
    }

    /**
     * @return An array of warnings.
     */
    public String[] getWarnings() {
        return warnings;
    }

    /**
     * Rename the summary of the route.
     *
     * @param name The new summary.
     */
    public void setSummary(String name) {
        this.summary = name;
    }
}
