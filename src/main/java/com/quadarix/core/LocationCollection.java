package com.quadarix.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Tracks locations by id and sorts each update into added, updated and deleted lists.
 */
final class LocationCollection {

    private List<MPLocation> mAddedLocations = new ArrayList<>();
    private final List<MPLocation> mUpdatedLocations = new ArrayList<>();
    private final List<String> mDeletedLocations = new ArrayList<>();
    private final HashMap<String, MPLocation> mLocationsIdMap = new HashMap<>();

    LocationCollection() {

    }

    /**
     * The given list is copied into the added list. It is not kept by reference.
     */
    LocationCollection(List<MPLocation> locations){
        initializeLocations(locations);
        setAddedLocations(locations);
        rebuildLocationIdMap();
    }

    List<MPLocation> getAddedLocations() {
        return mAddedLocations;
    }

    List<String> getDeletedIds() {
        return mDeletedLocations;
    }

    List<MPLocation> getUpdatedLocations() {
        return mUpdatedLocations;
    }

    private void initializeLocations(List<MPLocation> locations) {
        for(MPLocation location : locations) {
            location.initialize();
        }
    }

    private void setAddedLocations(List<MPLocation> locations) {
        mAddedLocations = new ArrayList<>(locations);
    }

    /**
     * Updates all location collections by sorting the new locations into added, updated and deleted.
     *
     * @param newLocations - All locations existing since the last update.
     */
    void update(List<MPLocation> newLocations) {
        // Clears the three lists first, so each call reports only the changes since the previous
        // update.
        this.mAddedLocations.clear();
        this.mDeletedLocations.clear();
        this.mUpdatedLocations.clear();
        for (MPLocation location : newLocations) {
            location.initialize();
        }

        //Find all the locations that have been added or updated
        for(MPLocation location: newLocations){
            // Matches on location id. For a known id, the existing instance is kept and receives
            // the new values.
            MPLocation oldLocation = mLocationsIdMap.get(location.getLocationId());

            //If the known locations contain the location - update it, if not, it is a new location
            if (oldLocation != null) {
                //update the mutable values to the new values
                oldLocation.copyFrom(location);
                mUpdatedLocations.add(oldLocation);
            } else {
                mAddedLocations.add(location);
            }
        }

        // Find all the locations that have been deleted.
        for(MPLocation oldLocation: mLocationsIdMap.values()){
            // Any previously known location not found in newLocations, by equals, is reported by
            // id as deleted.
            if(!newLocations.contains(oldLocation) && !mAddedLocations.contains(oldLocation))
            {
                mDeletedLocations.add(oldLocation.getLocationId());
            }
        }

        // Rebuilt only from added and updated, so deleted ids drop out. On a duplicate id, the
        // entry put last wins.
        rebuildLocationIdMap();
    }

    private void rebuildLocationIdMap(){
        mLocationsIdMap.clear();
        for (MPLocation added: mAddedLocations) {
            mLocationsIdMap.put(added.getLocationId(), added);
        }
        for (MPLocation updated: mUpdatedLocations) {
            mLocationsIdMap.put(updated.getLocationId(), updated);
        }
    }

    @Override
    public String toString() {
        return "LocationCollection{" +
                "mAddedLocations=" + mAddedLocations +
                ", mUpdatedLocations=" + mUpdatedLocations +
                ", mDeletedLocations=" + mDeletedLocations +
                ", mLocationsIdMap=" + mLocationsIdMap +
                '}';
    }

}
