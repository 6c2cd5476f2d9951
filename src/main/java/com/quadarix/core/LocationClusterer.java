/*
 * Groups map locations whose marker icons overlap on screen into clusters and returns view models
 * for those clusters. buildViewModels projects the working locations, puts each marker's screen
 * rectangle into an R-tree and calls clusterLocations. clusterLocations merges overlapping,
 * compatible locations into new clusters or grows existing ones, and each new cluster's own
 * location replaces its members so later passes can merge clusters. Passes stop when one forms no
 * new cluster, or after ten. The resulting clusters replace the contents of the shared
 * ClusterCache, which the next run consults when merging.
 */
package com.quadarix.core;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The MPLocation Clusterer
 */
final class LocationClusterer {
    /**
     * Maps each cluster's own location to its cluster; a location flagged excluded that keys this
     * map is treated as a cluster by both methods.
     */
    private final HashMap<MPLocation, LocationCluster> clusters = new HashMap<>();
    /**
     * Working set for the current run: buildViewModels clears and refills it, and clusterLocations
     * shrinks and extends it after each pass.
     */
    private final List<MPLocation> locations = new ArrayList<>();
    private final ClusterCache clusterCache;

    private final MPClusterIconAdapter iconAdapter;
    private final MPIProjection projection;

    LocationClusterer(final ClusterCache clusterCache, final MPClusterIconAdapter iconAdapter, final MPIProjection projection) {
        this.clusterCache = clusterCache;
        this.iconAdapter = iconAdapter;
        this.projection = projection;
    }

    /**
     * Returns how many new clusters this pass created, which buildViewModels uses to decide
     * whether to run another pass. Members of new or grown clusters are collected in
     * excludedLocations and removed from the working list only after the scan, so the list is not
     * changed while it is being iterated.
     */
    private int clusterLocations(final com.github.davidmoten.rtree.RTree clusterQuery,
                                 final HashMap<MPLocation, Point> locationBounds) {
        final ArrayList<LocationCluster> newClusters = new ArrayList<>();
        final ArrayList<MPLocation> excludedLocations = new ArrayList<>();

        for (final MPLocation location : locations) {
            if (location.hidden) {
                continue;
            }

            if (!locationBounds.containsKey(location)) {
                continue;
            }

            // The marker's size sets the search rectangle around the location's projected point.
            final Bitmap icon = location.renderMarker().first;

            if (icon == null) {
                continue;
            }

            final com.github.davidmoten.rtree.geometry.Rectangle bounds = boundsAround(icon, locationBounds.get(location));
            final ArrayList<MPLocation> closeLocations = new ArrayList<>();
            // The search returns every indexed location whose rectangle intersects this one,
            // including this location itself, which canMerge later rejects because its index
            // matches.
            clusterQuery.search(bounds).forEach(i -> collectValue(closeLocations, (com.github.davidmoten.rtree.Entry) i));
            final ArrayList<MPLocation> locationsToCluster = new ArrayList<>();

            for (final MPLocation l : closeLocations) {
                final MPDisplayRule displayRule = QuadaRix.getDisplayRule(location);
                if (displayRule == null || !displayRule.isVisibleAtZoom(projection.getZoom())) {
                    continue;
                }

                // A candidate that is itself a cluster contributes those of its members that can
                // merge with the current location, not the cluster location itself.
                if (l.excluded) {
                    final LocationCluster lc = clusters.get(l);
                    if (lc != null) {
                        boolean absorbed = false;
                        for (final MPLocation l2 : lc.getLocations()) {
                            if (canMerge(location, l2)) {
                                locationsToCluster.add(l2);
                                absorbed = true;
                            }
                        }
                        // When both sides are clusters and some members matched, the candidate
                        // cluster is dropped from the map and its location is queued for removal
                        // from the working list.
                        if (absorbed && l != location && location.excluded
                                && clusters.containsKey(location)) {
                            clusters.remove(l);
                            excludedLocations.add(l);
                        }
                    }
                } else {
                    if (canMerge(location, l)) {
                        locationsToCluster.add(l);
                    }
                }
            }

            if (locationsToCluster.size() > 0) {
                // An existing cluster folds in candidate clusters, taken from this run's map or
                // from the cache left by the previous run, and adds plain locations as members,
                // removing them from the working list.
                if (location.excluded) {
                    final LocationCluster lc = clusters.get(location);
                    if (lc != null) {
                        for (final MPLocation l : locationsToCluster) {
                            if (l.excluded && clusters.containsKey(l)) {
                                final LocationCluster surplus = clusters.get(l);
                                lc.mergeFrom(surplus);
                                clusters.remove(l);
                            } else if (l.excluded
                                    && clusterCache.getCluster(l.getLocationId()) != null) {
                                final LocationCluster existing =
                                        clusterCache.getCluster(l.getLocationId());
                                lc.mergeFrom(existing);
                            } else if (!l.excluded) {
                                excludedLocations.add(l);
                                lc.updateLocations(Collections.singletonList(l));
                            }
                        }
                    }
                } else {
                    final ArrayList<MPLocation> merged = new ArrayList<>();
                    merged.add(location);

                    for (final MPLocation l : locationsToCluster) {
                        if (l.hidden) {
                            continue;
                        }
                        merged.add(l);
                    }

                    // A cluster needs at least two members; if only the current location is left,
                    // it stays a plain marker.
                    if (merged.size() < 2) {
                        continue;
                    }

                    final LocationCluster cluster = new LocationCluster(merged, iconAdapter);
                    excludedLocations.addAll(merged);
                    newClusters.add(cluster);
                }
            }
        }

        for (final LocationCluster lc : newClusters) {
            final MPLocation cl = lc.getClusterLocation();
            // These are added after the scan, so a new cluster is first indexed as a single marker
            // in the next pass.
            locations.add(cl);
            clusters.put(cl, lc);
        }

        locations.removeAll(excludedLocations);
        return newClusters.size();
    }

    List<MPViewModel> buildViewModels(final List<MPLocation> locs) {
        clusters.clear();

        final ArrayList<MPLocation> childLocs = new ArrayList<>();
        locations.clear();
        locations.addAll(locs);

        for (final MPLocation l : this.locations) {

            // Locations whose state isn't 1, or that are not selectable by default, are dropped
            // before clustering and take no part in this run.
            if(l.getState() != 1 || !l.isSelectableByDefault()) {
                childLocs.add(l);
            }
        }

        locations.removeAll(childLocs);

        int clusterCount = Integer.MAX_VALUE;
        int iterations = 0;

        // Runs while the previous pass formed any cluster, for at most 10 passes;
        // Integer.MAX_VALUE only forces the first pass.
        while (clusterCount > 0 && iterations < 10) {
            final List<MPLocation> locations = this.locations;
            final HashMap<MPLocation, Point> bounds = new HashMap<>();
            for (final MPLocation location : locations) {
                final Point point = projection.toScreenLocation(location.getPoint().getLatLng());
                if (point == null) {
                    continue;
                }

                bounds.put(location, point);
            }
            final ArrayList items = new ArrayList<>();

            for (final Map.Entry<MPLocation, Point> entry : bounds.entrySet()) {
                final MPLocation l = entry.getKey();
                Point p = entry.getValue();

                final MPDisplayRule displayRule = QuadaRix.getDisplayRule(l);

                if (displayRule == null) {
                    continue;
                }

                final Float z = projection.getZoom();

                if (!displayRule.isVisibleAtZoom(z)) {
                    continue;
                }

                final Bitmap icon;
                l.hidden = false;

                // A cluster is indexed with its cluster icon at the projected cluster centre, not
                // with its own marker and point.
                if (l.excluded && clusters.containsKey(l)) {
                    final LocationCluster cluster = clusters.get(l);

                    final MPViewModel starModel = cluster.createViewModel(projection, displayRule);

                    if(starModel != null) {
                        icon = starModel.getImage();
                        p = projection.toScreenLocation(cluster.getCenter());
                        if (p == null) {
                            continue;
                        }
                    } else {
                        icon = null;
                    }

                } else {
                    icon = null;
                }

                final Bitmap bitmap;

                //If no icon, then make regular icon
                if (icon == null) {
                    bitmap = l.renderMarker().first;
                } else {
                    bitmap = icon;
                }

                if (bitmap == null) {
                    continue;
                }

                final com.github.davidmoten.rtree.geometry.Rectangle bb = boundsAround(bitmap, p);
                items.add(new com.github.davidmoten.rtree.internal.EntryDefault(l, bb));
            }

            final com.github.davidmoten.rtree.RTree clusterQuery = com.github.davidmoten.rtree.RTree.create(items);
            clusterCount = clusterLocations(clusterQuery, bounds);
            iterations++;
        }

        // Only clusters produce view models here, each using the display rule of its first member.
        final ArrayList<MPViewModel> viewModels = new ArrayList<>(clusters.size());

        for(final Map.Entry<MPLocation, LocationCluster> entry : clusters.entrySet()) {
            final LocationCluster lc = entry.getValue();
            if(lc == null) {
                continue;
            }

            final MPViewModel vm = clusters.get(entry.getKey())
                    .createViewModel(projection, QuadaRix.getInstance()
                            .getDisplayRulesRef().get().getDisplayRule(lc.getLocations().get(0)));

            if(vm != null) {
                viewModels.add(vm);
            }
        }

        // The cache is replaced rather than merged, so it holds this run's clusters for the next
        // run.
        clusterCache.clear();

        for(final Map.Entry<MPLocation, LocationCluster> entry : clusters.entrySet()) {
            final LocationCluster lc = entry.getValue();
            clusterCache.put(lc);
        }

        return viewModels;
    }

    /**
     * Builds a rectangle of the bitmap's size centred on the point, using integer halves. A 40x30
     * bitmap at (100,200) gives (80,185)-(120,215), and an odd width of 41 still spans 40.
     */
    private com.github.davidmoten.rtree.geometry.Rectangle boundsAround(final Bitmap b, final Point p) {
        final int w = b.getWidth();
        final int h = b.getHeight();

        final int minX = p.x - w / 2;
        final int minY = p.y - h / 2;
        final int maxX = p.x + w / 2;
        final int maxY = p.y + h / 2;

        return com.github.davidmoten.rtree.geometry.Geometries.rectangle(minX, minY, maxX, maxY);
    }

    /**
     * Entries are built in buildViewModels with MPLocation values, which is what lets this cast
     * hold.
     */
    private static void collectValue(final List<MPLocation> collection,
                                     com.github.davidmoten.rtree.Entry uncked) {
        Object value = uncked.value();

        collection.add((MPLocation) value);
    }

    /**
     * Merging needs both types present and equal ignoring case, different indexes, the same floor
     * index, and neither location being a venue, building or floor.
     */
    private boolean canMerge(final MPLocation l, final MPLocation l2) {
        return l2 != null && l.getType() != null && l2.getType() != null && l.getType()
                .equalsIgnoreCase(l2.getType()) && l.getIndex() != l2.getIndex() &&
                !(l.getBaseType() == MPLocationBaseType.VENUE) &&
                !(l.getBaseType() == MPLocationBaseType.BUILDING) &&
                !(l.getBaseType() == MPLocationBaseType.FLOOR) &&
                !(l2.getBaseType() == MPLocationBaseType.VENUE) &&
                !(l2.getBaseType() == MPLocationBaseType.BUILDING) &&
                !(l2.getBaseType() == MPLocationBaseType.FLOOR) && l.getFloorIndex() == l2.getFloorIndex();
    }
}
