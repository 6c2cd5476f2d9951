/*
 * Wraps the building list it is given and scans it linearly for every lookup. Each lookup returns
 * null, or an empty list, when its argument is null.
 */
package com.quadarix.core;

import androidx.annotation.Nullable;

import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The solution's buildings, with lookups by administrative id, by position and by map bounds.
 */
public class MPBuildingCollection {
    /**
     * getBuildings returns this same list object, so changes made through either one are seen by
     * the other.
     */
    final List<MPBuilding> buildings;

    MPBuildingCollection(List<MPBuilding> buildings) {
        this.buildings = buildings;
    }

    public List<MPBuilding> getBuildings() {
        return buildings;
    }

    /**
     * Administrative ids are compared ignoring case.
     */
    @Nullable
    public MPBuilding getBuildingByAdminId(String administrativeId) {
        if (administrativeId == null) {
            return null;
        }
        // Lowercasing with Locale.ROOT makes the match independent of the device locale, so "B12"
        // and "b12" are treated as the same id. A building with a null id is skipped.
        String key = administrativeId.toLowerCase(Locale.ROOT);
        for (MPBuilding building : buildings) {
            String adminId = building.getAdministrativeId();
            if (adminId != null && adminId.toLowerCase(Locale.ROOT).equals(key)) {
                return building;
            }
        }
        return null;
    }

    /**
     * The first building whose outline holds the position, or null.
     */
    @Nullable
    public MPBuilding getBuilding(MPLatLng position) {
        if (position == null) {
            return null;
        }
        // The point is built latitude first, then longitude, from the given position.
        MPPoint point = new MPPoint(position.getLat(), position.getLng());
        for (MPBuilding building : buildings) {
            if (building.isInside(point)) {
                return building;
            }
        }
        return null;
    }

    /**
     * The buildings whose bounding box touches the bounds.
     */
    public List<MPBuilding> getBuildingsInBounds(MPLatLngBounds bounds) {
        List<MPBuilding> result = new ArrayList<>();
        if (bounds == null) {
            return result;
        }
        final double minX = bounds.getSouthWest().getLng();
        final double minY = bounds.getSouthWest().getLat();
        final double maxX = bounds.getNorthEast().getLng();
        final double maxY = bounds.getNorthEast().getLat();
        for (MPBuilding building : buildings) {
            double[] box = building.getBoundingBoxAsArray();
            // The box is read as west, south, east and north. A building is rejected only when it
            // lies wholly outside the bounds on one side, so edges that just touch still count.
            // For example, bounds from longitude 10 to 11 and a box from 11 to 12 give 11 < 11 as
            // false, so the building is added. A null box is skipped.
            if (box != null && !(maxX < box[0] || minX > box[2] || maxY < box[1] || minY > box[3])) {
                result.add(building);
            }
        }
        return result;
    }
}
