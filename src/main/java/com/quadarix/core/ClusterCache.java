package com.quadarix.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The map state of one MapControl: the bound provider and camera, the tile style, the shown
 * locations, the selection, the current venue and the clusters of the last render. The current
 * building and floor are those of the floor selection.
 */
class ClusterCache {

    private final MapControl mapControl;
    private final CameraStateHolder providerHolder;
    private TileOverlayManager mapStyleController;
    private final HashMap<String, LocationCluster> clusters = new HashMap<>();
    private List<MPLocation> locations = new ArrayList<>();
    private MPLocation selectedLocation;
    private MPVenue currentVenue;
    private boolean filtering;
    private boolean userPositionShown;
    private boolean destroyed;

    ClusterCache(MapControl mapControl) {
        this.mapControl = mapControl;
        this.providerHolder = new CameraStateHolder(mapControl);
    }

    CameraStateHolder getProviderHolder() {
        return providerHolder;
    }

    TileOverlayManager getTileOverlayManager() {
        return mapStyleController;
    }

    void setTileOverlayManager(TileOverlayManager controller) {
        this.mapStyleController = controller;
    }

    /**
     * The locations a filter shows; empty means all locations.
     */
    List<MPLocation> getLocations() {
        return locations;
    }

    void setLocations(List<MPLocation> locations) {
        this.locations = locations != null ? locations : new ArrayList<>();
    }

    boolean hasFilter() {
        return filtering;
    }

    void setFiltering(boolean filtering) {
        this.filtering = filtering;
    }

    MPLocation getSelectedLocation() {
        return selectedLocation;
    }

    void setSelectedLocation(MPLocation location) {
        this.selectedLocation = location;
    }

    private FloorSelection floorSelection() {
        LocationSelector selector = mapControl.getLocationSelectorInstance();
        return selector != null ? selector.getFloorSelection() : null;
    }

    MPBuilding getCurrentBuilding() {
        FloorSelection selection = floorSelection();
        return selection != null ? selection.building : null;
    }

    void setCurrentBuilding(MPBuilding building) {
        FloorSelection selection = floorSelection();
        if (selection != null) {
            selection.setBuilding(building);
        }
    }

    int getCurrentFloorIndex() {
        FloorSelection selection = floorSelection();
        return selection != null ? selection.floorIndex : 0;
    }

    void setCurrentFloorIndex(int floorIndex) {
        FloorSelection selection = floorSelection();
        if (selection != null) {
            selection.floorIndex = floorIndex;
            selection.currentFloorIndex = floorIndex;
        }
    }

    MPVenue getCurrentVenue() {
        return currentVenue;
    }

    void setCurrentVenue(MPVenue venue) {
        this.currentVenue = venue;
        if (mapStyleController != null && venue != null) {
            mapStyleController.setVenue(venue);
        }
    }

    boolean isUserPositionShown() {
        return userPositionShown;
    }

    /**
     * The user position indicator is redrawn with the new setting.
     */
    void setShowUserPosition(boolean show) {
        this.userPositionShown = show;
        UserPositionController controller = mapControl.getConfigControllerInstance();
        if (controller != null) {
            controller.scheduleUpdate();
        }
    }

    boolean isDestroyed() {
        return destroyed;
    }

    void setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

    /**
     * Hands a new position to the user position indicator.
     */
    void updatePosition(MPPositionResultInterface result) {
        UserPositionController controller = mapControl.getConfigControllerInstance();
        if (controller != null) {
            controller.updatePosition(result);
        }
    }

    /**
     * The cluster with the given cache key (a cluster marker's id), or null.
     */
    synchronized LocationCluster getCluster(String id) {
        return clusters.get(id);
    }

    synchronized void put(LocationCluster cluster) {
        clusters.put(cluster.getCacheKey(), cluster);
    }

    synchronized void clear() {
        clusters.clear();
    }
}
