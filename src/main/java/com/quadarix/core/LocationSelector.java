/*
 * Keeps the selection state of one map: the selected location, the floor shown, and the venue and
 * building under the camera target. Venue reports arrive through venueFoundListener and update the
 * cluster cache's current venue, then its current building, which may select that building's
 * initial floor. Selecting a location can change the floor, move the camera, show its info window,
 * tell the map provider and the app's listener, and then refresh the map. Deselecting hides the
 * info window, clears the provider's selection and reports null. The cluster cache from
 * controlState holds the shared selected location, venue and building.
 */
package com.quadarix.core;

import com.quadarix.core.models.MPIMapProvider;

/**
 * Selects and deselects locations and floors for one MapControl.
 */
class LocationSelector {

    private final MapControl.MapControlState controlState;
    private final MapControl.MapCallbacks mapCallbacks;
    private final MapControl.LocationCallbacks locationCallbacks;
    private final FloorSelection floorSelection = new FloorSelection();
    /**
     * Set by every selectFloor call, so once any floor has been selected, the first building found
     * no longer gets its initial floor.
     */
    private boolean floorChosen;

    /**
     * Told the venue at the camera target; it becomes the current venue and the app's listener
     * hears of it.
     */
    OnVenueFoundAtCameraTargetListener venueFoundListener = venue -> onVenueFound(venue);

    LocationSelector(MapControl.MapControlState controlState, MapControl.MapCallbacks mapCallbacks,
                     MapControl.LocationCallbacks locationCallbacks) {
        this.controlState = controlState;
        this.mapCallbacks = mapCallbacks;
        this.locationCallbacks = locationCallbacks;
    }

    FloorSelection getFloorSelection() {
        return floorSelection;
    }

    private void onVenueFound(MPVenue venue) {
        ClusterCache cache = controlState.getClusterCache();
        if (venue != null && venue != cache.getCurrentVenue()) {
            cache.setCurrentVenue(venue);
            OnVenueFoundAtCameraTargetListener listener =
                    controlState.mapControl.getListenerRegistryInstance().getVenueFoundAtCameraTargetListener();
            if (listener != null) {
                listener.onVenueFoundAtCameraTargetListener(venue);
            }
        }
        // Runs even when the venue is null or unchanged, so the building under the camera target
        // is checked on every report.
        updateBuilding(cache);
    }

    /**
     * The building under the camera target becomes the current building; the app's listener hears
     * of a change. A building shown when none was gets its initial floor, unless a floor was chosen.
     */
    private void updateBuilding(ClusterCache cache) {
        MPBuildingCollection buildings = QuadaRix.getInstance().getBuildingsCached();
        MPIMapProvider provider = cache.getProviderHolder().getMapProvider();
        if (buildings == null || provider == null) {
            return;
        }
        MPBuilding building = buildings.getBuilding(provider.getCameraOperator().getCameraPosition().getTarget());
        if (building == null || building == cache.getCurrentBuilding()) {
            return;
        }
        // Read before setCurrentBuilding overwrites it, since after that the current building is
        // never null here.
        boolean first = cache.getCurrentBuilding() == null;
        cache.setCurrentBuilding(building);
        if (first && !floorChosen) {
            selectFloor(building.getInitialFloorIndex());
        }
        OnBuildingFoundAtCameraTargetListener listener =
                controlState.mapControl.getListenerRegistryInstance().getBuildingFoundAtCameraTargetListener();
        if (listener != null) {
            listener.onBuildingFoundAtCameraTarget(building);
        }
    }

    /**
     * The index changes before the floor listener hears of it, so what it reads is the new floor.
     */
    void selectFloor(int floorIndex) {
        floorChosen = true;
        floorSelection.setFloorIndex(floorIndex);
        OnFloorSelectedListener listener = locationCallbacks.getFloorSelectedListener();
        if (listener != null) {
            listener.onFloorSelected(floorIndex);
        }
    }

    void selectLocation(MPLocation location, MPSelectionBehavior behavior) {
        if (location == null) {
            deselectLocation();
            return;
        }
        ClusterCache cache = controlState.getClusterCache();
        MPIMapProvider provider = cache.getProviderHolder().getMapProvider();
        MPLocation previous = cache.getSelectedLocation();
        // Re-selecting the same location skips the hide; its info window is set from the behavior
        // further down anyway.
        if (previous != null && previous != location) {
            previous.showInfoWindow(false);
        }
        cache.setSelectedLocation(location);

        int floor = location.getFloorIndex();
        // Example: a location on floor 2 while the cache shows floor 0, with floor change allowed,
        // calls selectFloor(2). A floor index of Integer.MAX_VALUE never changes the floor.
        if (behavior.getAllowFloorChange() && floor != Integer.MAX_VALUE && floor != cache.getCurrentFloorIndex()) {
            selectFloor(floor);
        }

        // Any positive duration animates both the camera move and the provider selection; 0 or
        // less does neither.
        boolean animate = behavior.getAnimationDuration() > 0;
        if (provider != null && behavior.getMoveCamera()) {
            // Only a non-point location with zoomToFit is fitted to its bounds; every other
            // location is centred on its position, starting from the current camera position.
            if (behavior.getZoomToFit() && !location.isPoint()) {
                CameraMover.fitCameraToBounds(provider, location.getBounds(), animate, 0);
            } else {
                CameraMover.moveCameraToPoint(provider, provider.getCameraOperator().getCameraPosition(),
                        location.getPosition(), animate, 0f, behavior.getAnimationDuration(), null);
            }
        }

        location.showInfoWindow(behavior.getShowInfoWindow());
        // The provider is told of the selection only when the info window is shown.
        if (provider != null && behavior.getShowInfoWindow()) {
            provider.selectLocation(location.getLocationId(), animate, null);
        }

        OnLocationSelectedListener listener = locationCallbacks.getLocationSelectedListener();
        if (listener != null) {
            listener.onLocationSelected(location);
        }
        // Runs after the listener, so a refresh sees whatever the listener changed.
        mapCallbacks.refresh(true);
    }

    void deselectLocation() {
        ClusterCache cache = controlState.getClusterCache();
        MPLocation selected = cache.getSelectedLocation();
        // With nothing selected it returns before the provider, the listener or refresh, so
        // repeated deselects have no effect.
        if (selected == null) {
            return;
        }
        selected.showInfoWindow(false);
        cache.setSelectedLocation(null);
        MPIMapProvider provider = cache.getProviderHolder().getMapProvider();
        if (provider != null) {
            provider.deselectLocation();
        }
        OnLocationSelectedListener listener = locationCallbacks.getLocationSelectedListener();
        if (listener != null) {
            listener.onLocationSelected(null);
        }
        mapCallbacks.refresh(true);
    }
}
