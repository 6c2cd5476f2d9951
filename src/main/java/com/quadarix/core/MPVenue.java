package com.quadarix.core;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.quadarix.core.models.MPLatLngBounds;
import com.quadarix.core.models.MPMapStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A venue: a group of buildings with its own outline, routing graph, map tiles and map styles.
 */
public class MPVenue implements MPEntity {
    @SerializedName("venueInfo")
    private MPVenueInfo venueInfo;
    @SerializedName("id")
    private String id;
    @SerializedName("administrativeId")
    private String administrativeId;
    @SerializedName("externalId")
    private String externalId;
    @SerializedName("graphId")
    private String graphId;
    @SerializedName("tilesUrl")
    private String tilesUrl;
    @SerializedName("defaultFloor")
    private Integer defaultFloor;
    @SerializedName("anchor")
    private MPPoint anchor;
    @SerializedName("geometry")
    private MPPolygonGeometry geometry;
    @SerializedName("mapStyles")
    private List<MPMapStyle> mapStyles;
    @SerializedName("status")
    private Integer status;

    private transient MPLatLngBounds bounds;
    /**
     * 1 new, 2 updated, 3 deleted, as set by the last MPVenueCollection update.
     */
    private transient int updateStatus;
    /**
     * How the venue's own location is loaded: 0 none, 1..3 one of the location source's lists.
     * refresh() clears it once the location source has built the lists, as for buildings.
     */
    private transient int loadMode = 1;
    private transient MPLocation location;
    transient int index;

    MPVenue() {
    }

    final int getLoadMode() {
        return loadMode;
    }

    /**
     * The venue shaped like a location; built once, until the venue's data changes.
     */
    final MPLocation buildLocation() {
        if (location == null) {
            location = new MPLocation.Builder(id)
                    .setName(getName())
                    .setCategories(Collections.singletonList("venue"))
                    .setExternalId(externalId)
                    .setVenue(administrativeId)
                    .setGeometry(geometry)
                    .setLocationType("venue")
                    .setStatus(status)
                    .setFloorIndex(0)
                    .build();
        }
        return location;
    }

    /**
     * Drops values derived from the venue's data, so they are worked out again.
     */
    void initialize() {
        bounds = null;
        location = null;
    }

    /**
     * Fills in the values the SDK relies on when the JSON leaves them out.
     */
    void validate() {
        if (administrativeId == null) {
            administrativeId = "";
        }
        if (graphId == null) {
            graphId = "";
        }
        if (tilesUrl == null) {
            tilesUrl = "";
        }
        if (mapStyles == null) {
            mapStyles = new ArrayList<>();
        }
    }

    void refresh() {
        loadMode = 0;
        initialize();
        validate();
    }

    /**
     * Takes every value but the id from another copy of this venue.
     */
    void updateFrom(MPVenue other) {
        venueInfo = other.venueInfo;
        administrativeId = other.administrativeId;
        externalId = other.externalId;
        graphId = other.graphId;
        tilesUrl = other.tilesUrl;
        defaultFloor = other.defaultFloor;
        anchor = other.anchor;
        geometry = other.geometry;
        mapStyles = other.mapStyles;
        status = other.status;
        refresh();
    }

    void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    int getUpdateStatus() {
        return updateStatus;
    }

    public String getId() {
        return id;
    }

    public String getAdministrativeId() {
        return administrativeId;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getGraphId() {
        return graphId;
    }

    public String getTilesUrl() {
        return tilesUrl;
    }

    public MPVenueInfo getVenueInfo() {
        return venueInfo;
    }

    public String getName() {
        return venueInfo != null ? venueInfo.getName() : null;
    }

    public int getDefaultFloor() {
        return defaultFloor != null ? defaultFloor : 0;
    }

    public List<MPMapStyle> getMapStyles() {
        return mapStyles;
    }

    /**
     * The first of the venue's map styles, or null when it has none.
     */
    @Nullable
    public MPMapStyle getDefaultMapStyle() {
        return mapStyles != null && !mapStyles.isEmpty() ? mapStyles.get(0) : null;
    }

    public MPPolygonGeometry getGeometry() {
        return geometry;
    }

    public double[][][] getCoordinates() {
        return geometry.mCoordinates;
    }

    /**
     * The bounding box as minLng, minLat, maxLng, maxLat.
     */
    public double[] getBoundingBoxAsArray() {
        return geometry.mBbox;
    }

    @Override
    public MPLatLngBounds getBounds() {
        if (bounds == null && geometry != null) {
            bounds = geometry.getLatLngBounds();
        }
        return bounds;
    }

    public MPPoint getAnchor() {
        return anchor;
    }

    @Override
    public MPPoint getPosition() {
        return anchor;
    }

    @Override
    public boolean isPoint() {
        return false;
    }

    public boolean isInside(MPPoint point) {
        return geometry != null && point != null && geometry.isInside(point);
    }
}
