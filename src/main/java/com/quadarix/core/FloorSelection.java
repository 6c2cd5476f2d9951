package com.quadarix.core;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The building and floor shown on the map, and the floor selector that shows and changes them.
 */
class FloorSelection {

    MPBuilding building;
    int floorIndex;
    int currentFloorIndex;
    private MPFloorSelectorInterface floorSelector;
    private ViewGroup parent;
    private boolean hidden;
    private FloorSelectedListener floorSelectedListener;

    MPFloorSelectorInterface getFloorSelector() {
        return floorSelector;
    }

    /**
     * Replaces the floor selector. A parent view group, when given, gets the selector's view.
     */
    void setFloorSelector(MPFloorSelectorInterface selector, ViewGroup parent) {
        removeView();
        this.floorSelector = selector;
        this.parent = parent;
        if (selector == null) {
            return;
        }
        View view = selector.getView();
        if (parent != null && view != null && view.getParent() == null) {
            parent.addView(view);
        }
        selector.setOnFloorSelectionChangedListener(this::onFloorSelected);
        update();
    }

    void attach(MPDefaultFloorSelector selector, ViewGroup parent) {
        setFloorSelector(selector, parent);
    }

    void setFloorSelectedListener(FloorSelectedListener listener) {
        this.floorSelectedListener = listener;
    }

    void setHidden(boolean hidden) {
        this.hidden = hidden;
        update();
    }

    boolean isHidden() {
        return hidden;
    }

    void setBuilding(MPBuilding building) {
        this.building = building;
        update();
    }

    void setFloorIndex(int floorIndex) {
        this.floorIndex = floorIndex;
        this.currentFloorIndex = floorIndex;
        if (floorSelector != null) {
            floorSelector.setSelectedFloorByZIndex(floorIndex);
        }
    }

    void setZoom(float zoom) {
        if (floorSelector != null) {
            floorSelector.zoomLevelChanged(zoom);
        }
    }

    /**
     * Removes the selector and forgets the listener.
     */
    void clear() {
        removeView();
        floorSelector = null;
        floorSelectedListener = null;
    }

    private void removeView() {
        if (floorSelector != null && parent != null && floorSelector.getView() != null) {
            parent.removeView(floorSelector.getView());
        }
    }

    /**
     * The floor index changes before the listener hears of the pick, so what it reads is the new floor.
     */
    private void onFloorSelected(MPFloor floor) {
        if (floor == null) {
            return;
        }
        setFloorIndex(floor.getFloorIndex());
        if (floorSelectedListener != null) {
            floorSelectedListener.onFloorSelected(floor);
        }
    }

    private void update() {
        if (floorSelector == null) {
            return;
        }
        floorSelector.setList(building != null ? building.getFloors() : new ArrayList<>());
        floorSelector.setSelectedFloorByZIndex(floorIndex);
        floorSelector.show(!hidden && building != null);
    }
}
