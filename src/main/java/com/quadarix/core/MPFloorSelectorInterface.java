package com.quadarix.core;

import android.view.View;

import java.util.List;

/**
 * A floor selector shown on the map. MapControl fills it with the current building's floors and
 * is told through the listener which floor the user picked.
 */
public interface MPFloorSelectorInterface {
    /**
     * The view added to the map, or null when the app places the selector itself.
     */
    View getView();

    void setOnFloorSelectionChangedListener(FloorSelectedListener listener);

    void setList(List<MPFloor> floors);

    void show(boolean show);

    void setSelectedFloorByZIndex(int floorIndex);

    void zoomLevelChanged(float zoomLevel);
}
