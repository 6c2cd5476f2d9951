/*
 * Rebuilds the map's view models for the current camera, floor and location filter, passes them to
 * the map provider, and then signals the ready listener. run reads the zoom, bearing and visible
 * bounds, and fetches the locations in the viewport on the current floor. It narrows them to the
 * control's location list, drops inactive ones and lets the clusterer absorb some. It then builds
 * a location view model for each remaining location that its display rule allows. Building outline
 * and floor plan view models are appended after these. As side effects, the holder's
 * visibleLocations list is cleared and refilled, and each fetched location's hidden flag is
 * written.
 */
package com.quadarix.core;

import androidx.annotation.NonNull;

import com.quadarix.core.models.MPIMapProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

final class MapViewRefreshTask implements Runnable {

    private final MPMapRendererConfig config;
    private final ViewModelHolder viewModelHolder;
    private final MPReadyListener readyListener;
    private final MapControl.MapControlState mapControlHolder;
    /**
     * The resolver is held weakly, so it may be collected while this task is queued; every use
     * checks get() first.
     */
    private WeakReference<DisplayRuleResolver> displayRulesRef;
    MPDisplayRule buildingOutlineRule;
    MPDisplayRule floorplanRule;

    MapViewRefreshTask(@NonNull MPMapRendererConfig config,
                       @NonNull ViewModelHolder viewModelHolder,
                       @NonNull MPReadyListener readyListener,
                       @NonNull MapControl.MapControlState mapControlHolder,
                       WeakReference<DisplayRuleResolver> displayRulesRef) {
        this.config = config;
        this.viewModelHolder = viewModelHolder;
        this.readyListener = readyListener;
        this.mapControlHolder = mapControlHolder;
        this.displayRulesRef = displayRulesRef;

        // The two fixed rules are resolved once, here. If the resolver is already gone, both stay
        // null, and this task adds no outline or floor plan view models.
        if (this.displayRulesRef.get() != null) {
            buildingOutlineRule = this.displayRulesRef.get().getDisplayRule(MPSolutionDisplayRule.BUILDING_OUTLINE);
            floorplanRule = this.displayRulesRef.get().getDisplayRule("FLOORPLAN");
        }
    }

    @Override
    public void run() {
        // Exits before any work if the SDK is shutting down or not set up. No view models are
        // pushed and readyListener is not called.
        if (QuadaRix.getInstance().isTerminating() || !QuadaRix.isInitialized()) {
            return;
        }

        MPIProjection projection = config.getProjection();

        float mapRotation = mapControlHolder.getClusterCache().getProviderHolder().getBearing();
        float currentZoom = projection.getZoom();
        float maxZoomLevel = projection.getMaxZoom();
        MPMapExtend viewport = new MPMapExtend(projection.getVisibleRegion().latLngBounds);
        int currentFloor = mapControlHolder.getClusterCache().getCurrentFloorIndex();

        LocationDataManager locationService;
        DerivedGeometryProvider walls;
        DerivedGeometryProvider extrusions;
        List<MPLocation> fetchedLocations;

        walls = QuadaRix.getInstance().getWallsCached();
        extrusions = QuadaRix.getInstance().getExtrusionsCached();

        locationService = QuadaRix.getInstance().getLocationService();
        if (locationService == null) {
            return;
        }

        // With a non-empty location list on the control, only fetched locations that are also in
        // that list are kept. retainAll compares them with equals.
        if (mapControlHolder.getLocations().isEmpty()) {
            fetchedLocations = locationService.getLocationsInViewport(viewport, currentFloor, true);
        } else {
            List<MPLocation> locations = mapControlHolder.getLocations();
            fetchedLocations = locationService.getLocationsInViewport(viewport, currentFloor, true);
            fetchedLocations.retainAll(locations);
        }

        if (!fetchedLocations.isEmpty()) {
            LocationUpdateQueue.getInstance().flushLocations(fetchedLocations);
        }

        // The capacity is taken from the previous visible count before the list is cleared, as an
        // estimate of this pass's size.
        List<MPViewModel> viewModels = new ArrayList<>(viewModelHolder.visibleLocations.size());
        viewModelHolder.visibleLocations.clear();

        if (!MPDebugLog.isRenderAll()) {
            ArrayList<MPLocation> toRemove = new ArrayList<>();
            for (MPLocation loc : fetchedLocations) {
                // Resets hidden on every fetched location before clustering, so a hidden flag left
                // from an earlier pass cannot drop a location now.
                loc.hidden = false;
                if (!loc.isActive()) toRemove.add(loc);
            }
            fetchedLocations.removeAll(toRemove);

            // Clustering runs only below the projection's max zoom. At max zoom every active
            // location is drawn on its own.
            if (config.isClusteringEnabled() && currentZoom < maxZoomLevel) {
                LocationClusterer clusterer = new LocationClusterer(mapControlHolder.getClusterCache(), viewModelHolder.clusterAdapter, config.getProjection());
                viewModels.addAll(clusterer.buildViewModels(fetchedLocations));
            }
            // Locations whose hidden flag became true during clustering are removed here, so no
            // per-location view model is built for them below.
            ArrayList<MPLocation> removed = new ArrayList<>();
            for (MPLocation loc : fetchedLocations) {
                if (loc.hidden) removed.add(loc);
            }
            fetchedLocations.removeAll(removed);
        }

        for (MPLocation l : fetchedLocations) {
            // Once the resolver has been collected, every remaining location is skipped. Only
            // outline and floor plan view models can then be produced.
            if (displayRulesRef.get() == null) {
                continue;
            }

            MPDisplayRule displayRule = displayRulesRef.get().getDisplayRule(l);
            ArrayList<MPDerivedGeometry> details = new ArrayList<>(2);


            // Walls and extrusions are attached only when their config flag is Boolean.TRUE, so a
            // null flag counts as off.
            if (walls != null && Boolean.TRUE.equals(config.wallsEnabled) && walls.hasGeometry(l.getLocationId())) {
                details.add(walls.getGeometry(l.getLocationId()));
            }
            if (extrusions != null && Boolean.TRUE.equals(config.iconsEnabled) && extrusions.hasGeometry(l.getLocationId())) {
                details.add(extrusions.getGeometry(l.getLocationId()));
            }

            // In render-all mode, every location gets a view model and counts as visible, even one
            // with a null display rule.
            if (MPDebugLog.isRenderAll()) {
                viewModelHolder.visibleLocations.add(l);
                MPViewModel m = new MPLocationViewModel(l, displayRule, "MIGeojson", currentZoom, mapRotation, true, details, true);
                viewModels.add(m);
            } else {
                MPViewModel viewModel;
                // If selected
                if (displayRule != null &&
                        l == mapControlHolder.getClusterCache().getSelectedLocation()) {
                    viewModelHolder.visibleLocations.add(l);
                    viewModel = new MPLocationViewModel(l, displayRule, "MIGeojson", currentZoom, mapRotation, true, details);
                }
                // No display rule -> skip
                else if (displayRule == null) {
                    continue;
                }
                // If !visible -> skip
                else if (!displayRule.isVisible()) {
                    continue;
                }
                // If invisible at all zooms -> bail
                else if (!displayRule.isMarkerVisibleAtZoom(currentZoom) &&
                        !displayRule.isInZoomRange(currentZoom) &&
                        !displayRule.isPolygonVisibleAtZoom(currentZoom) &&
                        !displayRule.isExtrusionVisibleAtZoom(currentZoom) &&
                        !displayRule.isModel2DVisibleAtZoom(currentZoom)) {
                    continue;
                } else {

                    // A location counts as visible only inside the rule's zoom range. For example,
                    // a zoom where only the polygon shows still builds a view model but does not
                    // add the location to visibleLocations.
                    if (displayRule.isInZoomRange(currentZoom)) {
                        viewModelHolder.visibleLocations.add(l);
                    }
                    viewModel = new MPLocationViewModel(l, displayRule, "MIGeojson", currentZoom, mapRotation, false, details);
                }
                viewModels.add(viewModel);
            }
        }

        // Add building outline to viewmodels
        if (mapControlHolder.getClusterCache().getCurrentBuilding() != null
                && mapControlHolder.getClusterCache().getCurrentBuilding().location != null) {
            // The outline is drawn for the current building's floor at the current floor index. An
            // index with no floor adds nothing.
            MPFloor currentFloorObject = mapControlHolder.getClusterCache().getCurrentBuilding().getFloorByIndex(mapControlHolder.getClusterCache().getCurrentFloorIndex());
            if(currentFloorObject != null) {
                if (buildingOutlineRule != null && buildingOutlineRule.isInZoomRange(currentZoom)) {
                    viewModels.add(new FloorOutlineViewModel(mapControlHolder.getClusterCache().getCurrentBuilding().location, buildingOutlineRule, "MIGeojson", currentZoom, "area", currentFloorObject));
                }
            }
        }

        // Floor plans are added only when extrusionsEnabled is Boolean.TRUE and a FLOORPLAN rule
        // was resolved in the constructor.
        if (Boolean.TRUE.equals(config.extrusionsEnabled) && floorplanRule != null) {
            // Add the floor plan of the current floor of each visible building to the viewmodels
            DerivedGeometryProvider floorplans = QuadaRix.getInstance().getFloorplanCached();
            if (floorplans != null) {
                List<MPBuilding> buildings = QuadaRix.getInstance().getBuildingsCached().getBuildingsInBounds(projection.getVisibleRegion().latLngBounds);
                for (MPBuilding bld : buildings) {
                    // Each building in view is drawn at the same floor index. Buildings that lack
                    // that index or its plan geometry are skipped.
                    MPFloor floor = bld.getFloorByIndex(mapControlHolder.getClusterCache().getCurrentFloorIndex());
                    if (floor != null && floorplans.hasGeometry(floor.getFloorId())) {
                        //noinspection unchecked
                        viewModels.add(new MPFloorPlanViewModel(floor.buildLocation(bld.getVenueId()), floorplanRule, "MIGeojson", "floor", floorplans.getGeometry(floor.getFloorId())));
                    }
                }
            }

        }

        MPIMapProvider mProvider = mapControlHolder.mapControl.getMapProvider();
        if (mProvider != null) {
            // Rechecks shutdown just before pushing, because the SDK state may have changed while
            // the list was being built.
            if (QuadaRix.getInstance().isTerminating() || !QuadaRix.isInitialized()) {
                return;
            }
            mProvider.setViewModels(viewModels, config);
        }
        // Reached after the view models are built, even when no provider is set. The early returns
        // above skip it.
        readyListener.onResult();
    }

}
