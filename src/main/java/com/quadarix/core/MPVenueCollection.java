package com.quadarix.core;

import android.text.TextUtils;

import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <h2>MPVenueCollection</h2>
 * <h3>Introduction</h3>
 * <p>
 * A class that holds a list &amp; defaultVenue property of MPVenue objects.
 * <h3>Available data</h3>
 * <code> getDefaultVenue(); </code> <br>
 * Get the default venue, if no default venue is set this should return the first
 * venue in the list.
 * <br>
 * <code> getVenueById(String id); </code> <br>
 * Get a venue based on an id.
 * <br>
 * <code> getVenueByName(String name); </code> <br>
 * Get a venue based on a name.
 * <br>
 * <code> getVenues(); </code> <br>
 * Get the venues
 * <br>
 * <code> getVenueClosestToCameraTarget(MPLatLng latLng, List&lt;MPVenue&gt; venues); </code><br>
 * Get the closest venue to the specified position (typically the position of the camera,
 * but can be used with any).<br>
 * <code> getVenuesInBounds(MPLatLngBounds bounds); </code><br>
 * Get the list of visible venues within the specified bounds<br>
 * </p>
 */
public class MPVenueCollection {

    private MPVenue defaultVenue;
    private final AtomicBoolean updating;

    private final HashMap<String, MPVenue> venuesById;
    private final HashMap<String, MPVenue> venuesByAdministrativeId;

    private final List<MPVenue> venues;

    /**
     * The given list is kept as it is, not copied, so updateFrom later clears and refills this
     * same list object. Both index maps are sized to the starting venue count.
     */
    MPVenueCollection(List<MPVenue> venueList) {

        updating = new AtomicBoolean();

        venues = venueList;

        int venueCount = venues.size();
        venuesById = new HashMap<>(venueCount);
        venuesByAdministrativeId = new HashMap<>(venueCount);

        buildIndexes();
    }

    /**
     * Calls initialize and validate on every venue before indexing it. If two venues share an id,
     * or share an administrative id after lowercasing, the later one replaces the earlier in that
     * map. Administrative ids are lowercased with Locale.ROOT, so lookups do not depend on the
     * device locale.
     */
    private void buildIndexes() {
        venuesById.clear();
        venuesByAdministrativeId.clear();
        for (MPVenue venue : venues) {
            venue.initialize();
            venue.validate();
            venuesById.put(venue.getId(), venue);
            venuesByAdministrativeId.put(venue.getAdministrativeId().toLowerCase(Locale.ROOT), venue);
        }
    }

    /**
     * Linear scan with a case-insensitive comparison; the first match wins. Null entries are
     * skipped. A null or empty graph id returns null.
     */
    MPVenue getVenueByGraphId(String graphId) {
        if (venues == null || TextUtils.isEmpty(graphId))
            return null;
        int length = venues.size();
        for (int index = 0; index < length; ++index) {
            MPVenue venue = venues.get(index);
            if (venue != null && venue.getGraphId().equalsIgnoreCase(graphId)) {
                return venue;
            }
        }
        return null;
    }

    void refreshVenues() {
        for (MPVenue venue : venues) {
            venue.refresh();
        }
    }

    /**
     * Merges a freshly loaded collection into this one. The update status codes are 1 for new, 2
     * for updated and 3 for deleted. The updating flag stays true while the merge runs. The method
     * always returns true.
     */
    boolean updateFrom(MPVenueCollection venueCollection) {
        updating.set(true);

        final List<MPVenue> refreshedList = venueCollection.venues;
        final List<MPVenue> updatedVenues = new ArrayList<>(refreshedList.size());

        MPVenue existingVenue;
        // Walks the refreshed list from the end, so the venues end up in reverse order. For
        // example, a refreshed [A, B, C] becomes [C, B, A]. This order decides which venue
        // getDefaultVenue falls back to.
        for (int i = refreshedList.size() - 1; i >= 0; --i) {
            final MPVenue refreshedVenue = refreshedList.get(i);
            existingVenue = venuesById.get(refreshedVenue.getId());
            if (existingVenue != null) {
                // Keeps the existing venue object and updates it in place, so references held
                // elsewhere stay valid.
                existingVenue.updateFrom(refreshedVenue);
                // 2: updated
                existingVenue.setUpdateStatus(2);
                updatedVenues.add(existingVenue);
            } else {
                // 1: new
                refreshedVenue.setUpdateStatus(1);
                updatedVenues.add(refreshedVenue);
            }
        }

        // Find venues that are no longer part of the updated list.
        venues.removeAll(updatedVenues);

        // Mark the non-matching venues as deleted (3)
        if (!venues.isEmpty()) {
            for (MPVenue venue : venues) {
                venue.setUpdateStatus(3);
            }
        }

        // Add the new & updated venues, rebuild indexes
        venues.clear();
        venues.addAll(updatedVenues);
        // Re-runs initialize and validate on every venue, including the ones that were kept.
        buildIndexes();
        if (defaultVenue != null && !updatedVenues.contains(defaultVenue)) {
            defaultVenue = null;
        }

        updating.set(false);

        return true;
    }

    /**
     * Gets the nearest venue (if any) at an arbitrary position.
     *
     * @param position the position of which to get the nearest venue.
     * @param venues   the venues within which the function should search for the nearest venue.
     * @return the nearest venue if an eligible venue was found; otherwise null.
     */
    public static MPVenue getVenueClosestToCameraTarget(MPLatLng position, List<MPVenue> venues) {
        // Returns null when the position is null or there are no venues. It also returns null when
        // no venue has a ring with at least two points.
        if (position == null || venues == null || venues.isEmpty())
            return null;
        double currentDistance;

        final double positionLongitude = position.getLng();
        final double positionLatitude = position.getLat();

        double minDistance = Double.MAX_VALUE;

        MPVenue closestVenue = null;

        double previousLongitude, nextLongitude;
        double previousLatitude, nextLatitude;

        for (MPVenue venue : venues) {
            // Each ring is an array of points read as [0] = longitude and [1] = latitude.
            // Consecutive points form the segments, walked from the last point back to the first.
            for (final double[][] coordinates : venue.getCoordinates()) {

                int index = coordinates.length - 1;
                double[] previousPoint = coordinates[index];
                while (--index >= 0) {
                    final double[] nextPoint = coordinates[index];
                    previousLongitude = previousPoint[0];
                    previousLatitude = previousPoint[1];
                    nextLongitude = nextPoint[0];
                    nextLatitude = nextPoint[1];
                    // Squared distances give the same order as true distances, so no square root
                    // is needed.
                    currentDistance = MPFastSphericalUtils.getSquaredDistanceToLine(positionLongitude, positionLatitude, previousLongitude, previousLatitude, nextLongitude, nextLatitude);

                    // The strict comparison means that on a tie the venue found first stays the
                    // closest.
                    if (currentDistance < minDistance) {
                        minDistance = currentDistance;
                        closestVenue = venue;
                    }
                    previousPoint = nextPoint;
                }
            }
        }
        return closestVenue;
    }

    /**
     * Return the area of the intersection of the venue bounding box and the view port bounds
     *
     * @param venueBounds the bounding box of the venue represented as [minX, minY, maxX, maxY]
     * @param bounds      the view port bounds
     * @return the area of the intersection between the two bounds
     */
    public static double intersectionArea(double[] venueBounds, MPLatLngBounds bounds) {

        // The overlap is clamped per axis. Example: venue [0, 0, 4, 4] against a viewport with SW
        // (lng 1, lat 2) and NE (lng 3, lat 6). Here x = min(4, 3) - max(0, 1) = 2 and y = min(4,
        // 6) - max(0, 2) = 2, so the area is 4. Boxes that only touch give 0.
        final double xMax = Math.min(venueBounds[2], bounds.getNorthEast().getLng());
        final double xMin = Math.max(venueBounds[0], bounds.getSouthWest().getLng());

        final double yMax = Math.min(venueBounds[3], bounds.getNorthEast().getLat());
        final double yMin = Math.max(venueBounds[1], bounds.getSouthWest().getLat());

        final double overlapX = xMax - xMin;
        final double overlapY = yMax - yMin;

        if (overlapX < 0 || overlapY < 0) {
            return 0; // No overlap at all, the bounding box is fully outside the view port bounds.
        }
        return overlapX * overlapY;
    }

    List<MPVenue> getVenueList() {
        return venues;
    }

    /**
     * Get the default venue (if any). A default venue is a venue that either have been set as the default venue in the app settings or the first venue in the venue list otherwise.
     *
     * @return the default venue if one is set, otherwise null.
     */
    public MPVenue getDefaultVenue() {
        // The result is cached once it is non-null. The "defaultVenue" app setting is compared to
        // venue ids exactly, so case matters here, unlike in getVenueById. If nothing matches, or
        // the lookup throws, the first venue is used. The result is null only when there are no
        // venues.
        if (defaultVenue == null) {
            MPAppConfig appConfig = QuadaRix.getAppConfig();
            if (appConfig != null) {
                HashMap<String, String> appSettings = appConfig.getAppSettings();
                if (appSettings != null) {
                    String venueName = appSettings.get("defaultVenue");

                    if (venueName != null) {
                        try {
                            for (MPVenue venue : venues) {
                                if (venueName.equals(venue.getId())) {
                                    defaultVenue = venue;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            MPDebugLog.LogE(this.getClass().getSimpleName(), "Default venue was null!");
                        }
                    }
                }
            }
            if (defaultVenue == null) {
                if (venues != null && !venues.isEmpty()) {
                    defaultVenue = venues.get(0);
                }
            }
        }
        return defaultVenue;
    }

    /**
     * Get a venue based on id
     *
     * @param id the id of the venue (compared case-insensitively)
     * @return venue the quadarix venue object, null if not found
     */
    public MPVenue getVenueById(String id) {
        // Scans the list instead of using the id map, so the id is compared case-insensitively.
        if (venues == null || TextUtils.isEmpty(id))
            return null;
        int length = venues.size();
        for (int index = 0; index < length; ++index) {
            MPVenue venue = venues.get(index);
            if (venue != null && venue.getId().equalsIgnoreCase(id))
                return venue;
        }
        return null;
    }

    /**
     * Get a venue based on its administrative id (compared case-insensitively)
     *
     * @param name the name of the venue
     * @return venue the quadarix venue object
     */
    public MPVenue getVenueByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        // Lowercased with Locale.ROOT to match how the keys were built.
        return venuesByAdministrativeId.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * Get an unmodifiable list of all venues
     *
     * @return an unmodifiable list of all venues
     */
    public List<MPVenue> getVenues() {
        // This is a read-only view of the live list, so it shows later changes made by updateFrom.
        return Collections.unmodifiableList(venues);
    }

    /**
     * Get the venues within the specified bounds.
     *
     * @param bounds the geographical bounds to determine if venues are within.
     * @return the list of all the venues contained (fully or partially) within the supplied bounds. The venue with the largest intersection with the bounds is placed first.
     */
    public List<MPVenue> getVenuesInBounds(MPLatLngBounds bounds) {
        // The bounds must not be null. Venues without a bounding box are skipped.
        if (venues == null)
            return null;

        ArrayList<MPVenue> outList = new ArrayList<>(venues.size());
        MPVenue closestVenue = null;

        final double boundsMinX = bounds.getSouthWest().getLng();
        final double boundsMinY = bounds.getSouthWest().getLat();
        final double boundsMaxX = bounds.getNorthEast().getLng();
        final double boundsMaxY = bounds.getNorthEast().getLat();

        double maxVenueArea = 0;

        for (MPVenue venue : venues) {

            final double[] venueBounds = venue.getBoundingBoxAsArray();
            if (venueBounds == null) {
                continue; // Skip this venue if it has no bounds
            }

            // A venue is rejected only when it lies fully outside the bounds, so edge contact
            // counts as inside.
            if (!(boundsMaxX < venueBounds[0] || boundsMinX > venueBounds[2]
                    || boundsMaxY < venueBounds[1] || boundsMinY > venueBounds[3])) {

                final double venueArea = intersectionArea(venueBounds, bounds); // Return area of the intersection square of MapView and venue bounds.
                // With >=, a later venue with an equal area replaces an earlier one. A venue that
                // only touches the bounds (area 0) can still come first.
                if (venueArea >= maxVenueArea) {
                    closestVenue = venue;
                    maxVenueArea = venueArea;
                }
                outList.add(venue);
            }
        }

        // The closest venue (if any) should be at the top of the list.
        int i = outList.indexOf(closestVenue);
        // Only the largest venue moves; it swaps places with the first entry. For example, [A, B,
        // C] with C largest becomes [C, B, A]. An empty result gives an index of -1 and is left as
        // it is.
        if (i > 0 && outList.size() > 1) {
            Collections.swap(outList, 0, i);
        }

        return outList;
    }
}
