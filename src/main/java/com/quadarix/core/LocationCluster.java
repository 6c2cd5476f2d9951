/*
 * Represents a group of map locations that is shown as one cluster. Every membership change in
 * this class goes through updateLocations. It adds locations without duplicates and recomputes the
 * centre as the plain mean of member latitudes and longitudes. It also rebuilds an
 * order-independent cache key from sorted member indices, drops the cached cluster location and
 * hides each member. The cluster location is then built lazily from the key and centre, and it is
 * wrapped in a view model when the display rule covers the current zoom.
 */
package com.quadarix.core;

import android.graphics.Bitmap;

import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

final class LocationCluster {

    private final MPClusterIconAdapter iconAdapter;
    /**
     * getLocations returns this same list, and buildCacheKey changes its order by sorting it in
     * place.
     */
    private final List<MPLocation> locations;
    private MPLatLng center;
    /**
     * Built on demand by getClusterLocation and reset to null whenever membership changes, so the
     * next call rebuilds it from the new key and centre.
     */
    private MPLocation clusterLocation;
    private String cacheKey;

    /**
     * Returns null when the cluster is empty or the zoom is outside the rule's range. Otherwise it
     * picks the view-model form: the adapter's bitmap for all members if an adapter was given,
     * else the member count.
     */
    MPViewModel createViewModel(MPIProjection projection, MPDisplayRule displayRule) {
        if (locations.size() > 0) {
            float zoomLevel = projection.getZoom();
            if (displayRule.isInZoomRange(zoomLevel)) {
                clusterLocation = getClusterLocation();
                if (iconAdapter != null) {
                    Bitmap markerImage = iconAdapter.getImage(locations);
                    return new MPClusterViewModel(this.clusterLocation, displayRule, "MIGeoJson", zoomLevel, "cluster", markerImage);
                } else {
                    return new MPClusterViewModel(this.clusterLocation, displayRule, "MIGeoJson", zoomLevel, "cluster", locations.size());
                }
            }
        }
        return null;
    }

    MPLatLngBounds getBounds() {
        MPLatLngBounds.Builder builder = new MPLatLngBounds.Builder();
        for (MPLocation location : this.locations) {
            builder.include(location.getPoint().getLatLng());
        }
        return builder.build();
    }

    private static int compareByKey(MPLocation t, MPLocation t1) {
        return Integer.compare(t.getIndex(), t1.getIndex());
    }

    private String buildCacheKey() {

        // Sorts the member list in place so the key does not depend on insertion order, e.g.
        // indices 12 and 3 give "LocationCluster-3,12,".
        Collections.sort(this.locations, (l1, l2) -> compareByKey(l1, l2));
        StringBuilder builder = new StringBuilder();
        builder.append(LocationCluster.class.getSimpleName());
        builder.append("-");
        for (MPLocation loc : this.locations) {
            builder.append(loc.getIndex()).append(',');
        }
        return builder.toString();
    }

    /**
     * Pulls the other cluster's members into this one and recomputes everything through
     * updateLocations; a null argument is ignored.
     */
    void mergeFrom(LocationCluster with) {
        if (with != null) {
            updateLocations(with.locations);
        }
    }

    void updateLocations(List<MPLocation> locations) {
        // Removing then re-adding keeps each location only once even if it is already a member,
        // with sameness decided by MPLocation equality.
        this.locations.removeAll(locations);
        this.locations.addAll(locations);
        MPLatLng divisionResult;
        // The centre is the arithmetic mean, so members at (10, 20) and (12, 24) give (11, 22); an
        // empty list leaves it null.
        if (this.locations.size() == 0) {
            divisionResult = null;
        } else {
            int size = this.locations.size();
            if (size == 0) {
                divisionResult = new MPLatLng(0, 0);
            } else {
                double locationCount = this.locations.size();
                double latSum = 0;
                double lngSum = 0;
                for (MPLocation location : this.locations) {
                    latSum += location.getPosition().getLat();
                    lngSum += location.getPosition().getLng();
                }
                divisionResult = new MPLatLng(latSum / locationCount, lngSum / locationCount);
            }
        }
        this.center = divisionResult;
        // The key is rebuilt after the centre, and building it sorts the member list by index.
        this.cacheKey = buildCacheKey();
        clusterLocation = null;
        for (MPLocation loc : this.locations) {
            loc.hidden = true;
        }
    }

    LocationCluster(List<MPLocation> locations, MPClusterIconAdapter iconAdapter) {
        // This is only checked when assertions are enabled; callers must pass at least two
        // locations and no nulls.
        assert locations.size() > 1 && !locations.contains(null);
        this.locations = new ArrayList<>();
        this.iconAdapter = iconAdapter;
        updateLocations(locations);
    }

    String getCacheKey() {
        return cacheKey;
    }

    MPLatLng getCenter() {
        return center;
    }

    List<MPLocation> getLocations() {
        return locations;
    }

    MPLocation getClusterLocation() {
        if(clusterLocation == null){
            // Uses the cache key as the id and the centre as the position, and takes the floor
            // index from the first member, so the centre must be set and the list non-empty before
            // this runs.
            clusterLocation = new MPLocation.Builder(this.cacheKey)
                    .setFloorIndex(10)
                    .setPosition(new MPPoint(center.getLat(), center.getLng(), locations.get(0) != null ? locations.get(0).getFloorIndex() : 0))
                    .build();

            // The index comes from a random UUID's hash, so each rebuild gets a new random index
            // that is not derived from the members.
            clusterLocation.setIndex(UUID.randomUUID().hashCode());
            clusterLocation.excluded = true;
            clusterLocation.getProperties().customType = "cluster";
            // The type is copied from the first member in sorted order, which is the member with
            // the lowest index.
            clusterLocation.getProperties().type = locations.get(0) != null ? locations.get(0).getType() : "clusterWithNoType";
        }
        return clusterLocation;
    }
}
