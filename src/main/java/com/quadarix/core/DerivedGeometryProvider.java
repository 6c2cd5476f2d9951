package com.quadarix.core;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;

/**
 * The derived geometries of one type (walls, extrusions or floor plans), by the id of the
 * geodata each was derived from.
 */
class DerivedGeometryProvider {
    private final HashMap<String, MPDerivedGeometry> geometries;

    DerivedGeometryProvider(List<MPDerivedGeometry> geometryList, String geometryType) {
        geometries = new HashMap<>(geometryList != null ? geometryList.size() : 0);
        if (geometryList != null) {
            for (MPDerivedGeometry geometry : geometryList) {
                if (geometry != null && geometry.geodataId != null) {
                    geometries.put(geometry.geodataId, geometry);
                }
            }
        }
    }

    boolean hasGeometry(String geodataId) {
        return geodataId != null && geometries.containsKey(geodataId);
    }

    @Nullable
    MPDerivedGeometry getGeometry(String geodataId) {
        return geodataId != null ? geometries.get(geodataId) : null;
    }
}
