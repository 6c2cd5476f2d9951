package com.quadarix.core;

import com.quadarix.core.models.MPLatLngBounds;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MPBuilding implements MPEntity {

    @SerializedName("buildingInfo")
    private MPBuildingInfo buildingInfo;
    @SerializedName("id")
    private String buildingId;
    @SerializedName("administrativeId")
    private String administrativeId;
    @SerializedName("externalId")
    private String externalId;
    @SerializedName("venueId")
    private String venueId;

    @SerializedName("address")
    private String address;

    @SerializedName("anchor")
    private MPPoint anchor;

    @SerializedName("geometry")
    private MPPolygonGeometry geometry;

    /**
     * Keys are floor indexes. getFloorMap copies each key into its floor as that floor's index.
     */
    @SerializedName("floors")
    private HashMap<Integer, MPFloor> floors;

    @SerializedName("defaultFloor")
    private Integer defaultFloor;

    @SerializedName("status")
    private Integer status;

    private MPLatLngBounds bounds;

    // Caches for MPFloor
    private List<MPFloor> floorList;
    private HashMap<Integer, String> floorIndexNames;

    /**
     * MAX_VALUE means "not yet computed". It is also the value getDefaultFloorIndex returns when
     * no default is configured.
     */
    private int initialFloorIndex = Integer.MAX_VALUE;

    int index;
    private boolean floorsLoaded;

    MPLocation location; // just the building shaped like a MPLocation

    /**
     * The low two bits hold the load mode. setLoadMode and clearLoadMode leave the higher bits
     * unchanged.
     */
    private int flags;

    /**
     * Clears the derived floor caches so that the next access rebuilds them and re-stamps the
     * floors. The floors map itself and initialFloorIndex are kept.
     */
    final void clearFloorCache() {
        floorList = null;
        floorsLoaded = false;
        floorIndexNames = null;
    }

    final void setLoadMode(int loadMode) {
        // Only the low two bits of loadMode are kept. Example: flags 0b0110 with loadMode 5
        // (0b101) gives 0b0100 | 0b01 = 0b0101.
        flags = (flags & ~3) | (loadMode & 3);
    }

    /**
     * buildingId, externalId, address, status, index and flags are not copied. floors, geometry
     * and buildingInfo are shared as references, and every cache is reset so derived values follow
     * the new data.
     */
    void copyFrom(MPBuilding other) {
        administrativeId = other.administrativeId;
        venueId = other.venueId;
        anchor = other.anchor;
        buildingInfo = other.buildingInfo;
        geometry = other.geometry;
        floors = other.floors;
        defaultFloor = other.defaultFloor;
        initialFloorIndex = Integer.MAX_VALUE;
        bounds = null;
        location = null;
        floorList = null;
        floorsLoaded = false;
        floorIndexNames = null;
    }

    /**
     * The location is built once and cached. venueId matters only on the first call, and later
     * calls return the cached location whatever is passed. copyFrom resets it.
     */
    final MPLocation buildLocation(String venueId) {
        if (location == null) {
            MPLocation.Builder builder = new MPLocation.Builder(buildingId)
                    .setName(getName())
                    .setCategories(Collections.singletonList("building"))
                    .setExternalId(externalId)
                    .setVenue(venueId)
                    .setGeometry(geometry)
                    .setLocationType("building")
                    .setStatus(status)
                    .setFloorIndex(0);

            // Starts from the building-info aliases and appends a non-empty address last. Example:
            // {"A"} with address "Main St 1" gives {"A", "Main St 1"}.
            String[] aliases = {};
            if (getAliases() != null) {
                aliases = getAliases();
            }
            if (!getAddress().isEmpty()) {
                int len = aliases.length;
                // copyOf creates a new array, so the array held by buildingInfo is not changed in
                // place.
                aliases = Arrays.copyOf(aliases, len + 1);
                aliases[len] = getAddress();
            }
            builder.setAliases(aliases);
            location = builder.build();
        }
        return location;
    }

    MPBuilding() {
        // Every new building starts in load mode 1.
        setLoadMode(1);
    }

    final void clearLoadMode() {
        flags &= ~3;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MPBuilding) {
            MPBuilding other = (MPBuilding) obj;
            // Equality depends only on buildingId. Both sides need a non-null ID, because
            // contentEquals(null) throws.
            return this.buildingId.contentEquals(other.buildingId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return buildingId != null ? buildingId.hashCode() : 0;
    }

    /**
     * The first call stamps each floor with this building's ID, its administrative ID and its map
     * key as floor index. Later calls skip this until floorsLoaded is reset. floors must be
     * non-null.
     */
    HashMap<Integer, MPFloor> getFloorMap() {
        if (!floorsLoaded) {
            for (Map.Entry<Integer, MPFloor> entry: floors.entrySet()) {
                MPFloor floor = entry.getValue();
                int floorIndex = entry.getKey();
                floor.setBuildingId(buildingId);
                floor.setFloorIndex(floorIndex);
                floor.setBuildingAdminID(administrativeId);
            }
            floorsLoaded = true;
        }
        return floors;
    }

    final int getLoadMode() {
        return (flags & 3);
    }

    /**
     * Removes an empty aliases array.
     * */
    void clearEmptyAliases() {
        // After this, an empty alias array and a missing one both read as null.
        if (buildingInfo.aliases != null && buildingInfo.aliases.length == 0) {
            buildingInfo.aliases = null;
        }
    }

    /**
     * Removes an empty fields HashMap.
     * */
    void clearEmptyFields() {
        if (buildingInfo.fields != null && buildingInfo.fields.isEmpty()) {
            buildingInfo.fields = null;
        }
    }

    /**
     * The address of this building
     *
     * @return Never null, will be empty if the MPBuilding JSON does not supply this.
     */
    public String getAddress() {
        return this.address == null ? "" : this.address;
    }

    /**
     * Retrieves the unique identifier for the building (Customer-provided, Non-UUID IDs).
     * This is the ID that is provided when configuring buildings using WFS. This property will be empty if the
     * administrativeId property was not used in the WFS configuration.
     *
     * @return The unique (user-provided) identifier for the building
     */
    public String getAdministrativeId() {
        return administrativeId;
    }

    /**
     * Optional parameter, this will only be populated if provided by the administrator
     * This is not essentially different from Name, but could be used in scenarios to differentiate between two or more
     * objects that hold the same name.
     *
     * @see MPDataField
     */
    public String[] getAliases() {
        return buildingInfo.getAliases();
    }

    /**
     * A core anchor point is generated from the Polygon geometry of the entity.
     */
    public MPPoint getAnchor() {
        return anchor;
    }

    /**
     * Get the bounding box in the format: minLng, minLat, maxLng, maxLat
     * <p>
     * Note that for an MPbuilding, each floor has its own boundingBox.
     * </p>
     *
     * @return double[] - the bounding box in the format: minLng, minLat, maxLng, maxLat
     */
    public double[] getBoundingBox() {
        return geometry.mBbox;
    }


    /**
     * Get the bounding box in the format: minLng, minLat, maxLng, maxLat
     * <p>
     * Note that for an MPbuilding, each floor has its own boundingBox.
     * </p>
     *
     * @return double[] - the bounding box in the format: minLng, minLat, maxLng, maxLat
     * @see MPBuilding#getBoundingBox()
     */
    public final double[] getBoundingBoxAsArray() {
        return geometry.mBbox;
    }

    /**
     * Return the bounding box represented with MPLatLngBounds
     */
    @Override
    public MPLatLngBounds getBounds() {
        if (this.bounds != null) {
            return this.bounds;
        }
        if (this.geometry != null) {
            this.bounds = geometry.getLatLngBounds();
        }
        return this.bounds;
    }

    /**
     * Returns the coordinates of the building represented as stacked geospatial lines
     *
     * @return double[][][] - <br>the outer array contains the number of line strings<br>the second array contains the
     * number of points in each line<br>the inner array contains the two coordinates of each point
     */
    public double[][][] getCoordinates() {
        return geometry.mCoordinates;
    }

    /**
     * Get the floor object that represents the default floor
     */
    public MPFloor getDefaultFloor() {
        return defaultFloor != null ? getFloorMap().get(defaultFloor) : null;
    }

    /**
     * Get the index associated with the default floor.
     * <p>
     * If no default floor index was configured, {@link Integer#MAX_VALUE} is returned.
     *
     * @return The default floor index or {@link Integer#MAX_VALUE} if no default was configured.
     */
    public int getDefaultFloorIndex() {
        return defaultFloor != null ? defaultFloor : Integer.MAX_VALUE;
    }

    /**
     * Retrieves the unique identifier for the building (Customer-provided, Non-UUID IDs).
     * This is the ID that is provided when configuring buildings using WFS. This property will be empty if the
     * administrativeId property was not used in the WFS configuration.
     *
     * @return The unique (user-provided) identifier for the building
     */
    public String getExternalId() {
        return externalId;
    }

    /**
     * Get the field object by its name.
     * If the name is {@code null} or there are not data fields, then {@code null} is returned.
     */
    public MPDataField getField(String name) {
        return buildingInfo.fields != null && name != null ? buildingInfo.fields.get(name) : null;
    }

    /**
     * Get the floor object that matches the supplied floor index.
     * <p>
     * The floor index does not imply vertical offset, but it implies the same as the vertical position in a list of floors
     * starting from zero. The lowest floor on a building will have a floor index of zero, and the floor that lies above
     * the lowest will have a floor index of 1, etc. If the building is, for example, 2 notches below ground, the first
     * floor below ground will have a floor index of -1 and the second -2. This is similar to how floor numbers work in an
     * elevator.
     *
     * @param floorIndex index of the floor to find
     * @return the floor object that matches the supplied floor index, or null if the building does not contain a floor
     * with that index.
     * @see #getFloorByIndex(int)
     */
    public MPFloor getFloorByIndex(int floorIndex) {
        // This reads the map directly, not through getFloorMap, so the returned floor may not be
        // stamped yet.
        return floors.get(floorIndex);
    }

    /**
     * Please consider using {@link MPBuilding#getFloorByIndex}.
     * <p>
     * Returns the floor with the provided z-index, or {@code null} is there is no floor with that index
     * on this building.
     *
     * @deprecated As of MapsIndoor SDK v4.1.0
     */
    @Deprecated(since="4.1.0")
    public MPFloor getFloorByZIndex(int zIndex) {
        return getFloorByIndex(zIndex);
    }

    public int getFloorCount() {
        return floors.size();
    }

    /**
     * Lazy populate the list of MPFloor objects inside this object.
     * The expense of creating the list is relatively low, but it will be cached for later use.
     * The list is in sorted order with floors at lower elevation first in the list.
     * <p>
     *
     * @return the list of MPFloor objects inside this building
     */
    public List<MPFloor> getFloors() {
        // Sorted with MPFloor.compareTo. The same list instance is cached and returned to every
        // caller until the cache is cleared.
        if (floorList == null)
            Collections.sort(floorList = new ArrayList<>(getFloorMap().values()), MPFloor::compareTo);
        return floorList;
    }

    /**
     * Method to return a list of the mapped zIndex and floor names, suitable for displaying
     * floor names on a floor selector or the like.
     *
     * @return Hashmap where the keys are floor indexes and the values are strings - the floor names.
     */
    public HashMap<Integer, String> getFloorsIndexesNamesMap() {
        if (floorIndexNames == null) {
            HashMap<Integer, MPFloor> floors = getFloorMap();
            floorIndexNames = new HashMap<>(floors.size());
            for (Map.Entry<Integer, MPFloor> e : floors.entrySet()) {
                floorIndexNames.put(e.getKey(), e.getValue().getDisplayName());
            }
        }
        return floorIndexNames;
    }

    /**
     * Get the geometry for a building. A building contains only polygon geometry. <br>
     * The geometry of a building is not the same as the "anchor", however, these two entities are related/complementary.
     * </p>
     *
     * @return the geometry object of this building.
     */
    public MPPolygonGeometry getGeometry() {
        return geometry;
    }

    /**
     * Returns the unique identifier for this entity.
     */
    public String getId() {
        return buildingId;
    }

    /**
     * Get the floor object on this facility that is considered to be the level to show when loading the building for the
     * first time.
     * <p>
     * Returns the floor with the index returned by the {@link #getInitialFloorIndex()}
     * <p>
     * If no floor could be found then <code>null</code> is returned.
     */
    public MPFloor getInitFloor() {
        MPFloor floor = getFloorMap().get(getInitialFloorIndex());
        if (floor == null && !getFloorMap().isEmpty()) {
            // If the initial index has no floor, this falls back to the floor at index 0 when
            // there is one.
            floor = getFloorMap().get(0);
        }
        return floor;
    }

    /**
     * Please consider using {@link MPBuilding#getInitialFloorIndex()}.
     *
     * @return the z-index associated with the initial floor
     * @deprecated As of MapsIndoor SDK v4.1.0
     */
    @Deprecated(since="4.1.0")
    public int getInitFloorZIndex() {
        return getInitialFloorIndex();
    }

    /**
     * Get the index associated with the floor on this building that is considered to be the level to show when loading
     * the building for the first time.
     * <p>
     * The initial floor index is configured to be at the same as the default floor index.
     * <p>
     * The expense of finding the default floor index is generally a linear search of the floors,
     * but the result is cached.
     *
     * @return The default initial floor index
     * @see #getDefaultFloorIndex()
     */
    public int getInitialFloorIndex() {
        // The result is cached after the first computation.
        if (initialFloorIndex != Integer.MAX_VALUE)
            return initialFloorIndex;

        // First check if default floor index is configured
        if ((initialFloorIndex = getDefaultFloorIndex()) != Integer.MAX_VALUE)
            return initialFloorIndex;

        // Do a lazy linear search and find minimum
        initialFloorIndex = Integer.MAX_VALUE;
        // Picks the lowest non-negative index and ignores below-ground floors. Example: keys {-2,
        // -1, 1, 3} give 1. If every floor is negative, the value stays MAX_VALUE.
        for (int floor_index : getFloorMap().keySet()) {
            if (floor_index >= 0) {
                if (floor_index < initialFloorIndex)
                    initialFloorIndex = floor_index;
            }
        }
        // When no non-negative floor index exists, MAX_VALUE is returned.

        return initialFloorIndex;
    }

    /**
     * Returns the name for this entity.
     */
    public String getName() {
        return buildingInfo.getName();
    }

    @Override
    public MPPoint getPosition() {
        return getAnchor();
    }

    /**
     * Unique identifier for the venue of which this building is a part
     *
     * @return an identifier that is guaranteed to be unique across the organization
     */
    public String getVenueId() {
        return venueId;
    }

    /**
     * Returns {@code true} if this building has the floor with the supplied floor index.
     * <p>
     * Use the {@link #getFloorByIndex(int)} method to retrieve the floor.
     *
     * @param floorIndex The index to check if exists.
     * @return {@code true} if this building has the floor with the index specified, else {@code false}.
     */
    public boolean hasFloorIndex(int floorIndex) {
        return floors.get(floorIndex) != null;
    }

    /**
     * Returns true the supplied point is inside the outline of this building on the identified floor. Note: all
     * floors in a building will by default have the same geometry, but that can be manually overridden for any floor
     * in order to "grow" the building at higher up floors in case some background structure at a present level
     * requires it.
     *
     * @param point     MPPoint to verify
     * @return {@code true} if the supplied point lies inside the building
     */
    public boolean isInside(MPPoint point) {
        return geometry != null && point != null && geometry.isInside(point);
    }

    @Override
    public boolean isPoint() {
        return false;
    }

    /**
     * Sets an anchor point for this building.
     * </p>
     * Customize the anchor. The anchor is a point geometry by
     * default located at the geometric center of the building footprint. But
     * use this method to move the anchor to somewhere else. This will move the
     * anchor to a more ideal position in e.g. 'C' or "U" shaped buildings.
     * </p>
     *
     * @param anchor The new anchor point of the building
     */
    public void setAnchor(MPPoint anchor) {
        this.anchor = anchor;
    }

    @Override
    public String toString() {
        // The detailed form appears only in developer mode. Otherwise Object.toString is used.
        if (MPDebugLog.isDeveloperMode()) {
            String buildingName = buildingInfo != null ? buildingInfo.getName() : "#No Name#";
            StringBuilder floorNumbers = new StringBuilder();
            for (Integer f : floors.keySet()) {
                floorNumbers.append(f);
                floorNumbers.append(',');
            }
            return "Building{" +
                    "administrativeId='" + administrativeId + '\'' +
                    ". buildingName='" + buildingName + '\'' +
                    ", defaultFloor='" + defaultFloor + '\'' +
                    ", floorIndices='" + floorNumbers.toString() + '\'' +
                    '}';
        }
        return super.toString();
    }
}
