/*
 * Loads locations through a LocationsLoader on a worker thread, merges them with locations
 * generated from venue and building data, keeps them in a cache per data key and reports changes
 * and status to observers. startLoading() decides from the status whether to start a load, and
 * fetchLocations() hands the loader's URL and locationsCallback to the loader. The callback sets
 * POI types, waits for cached venue and building data if needed, builds three generated lists and
 * passes everything to applyLocationChanges(). That method appends added locations, replaces
 * updated ones by ID and removes deleted IDs, then notifies observers for each kind of change,
 * sets the status and calls the result listener. Status is read and written under a class-wide
 * lock, and terminate() stops new loads by setting a flag and dropping the loader.
 */
package com.quadarix.core;

import android.content.Context;

import com.quadarix.core.errors.MIError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MPQuadaRixLocationSource implements MPLocationSource {
    // DEFINITIONS
    public final static int NO_ERROR = 0;
    /**
     * Static, so every instance shares this one monitor for its status reads and writes.
     */
    private static final Object lock = new Object();

    private static final String TAG = "MPQuadaRixLocationSource";

    /**
     * Checked before a worker thread starts, before the loader is used and before waiting on venue
     * data, so no new work begins after terminate().
     */
    private final AtomicBoolean terminated = new AtomicBoolean(); // Flag for whether the MPQuadaRixLocationSource.terminate() has been called.
    /**
     * Guarded by lock; outside the constructor it is changed only through setStatus(), which is
     * what notifies listeners.
     */
    private MPLocationSourceStatus status;

    /**
     * Single internal listener, replaced by setInternalOnStatusChangeListener(); it receives -1 as
     * the second argument on every status change.
     */
    private MPLocationSourceOnStatusChangedListener statusListener;
    /**
     * Keyed by QuadaRix.resolveCurrentDataKey(), so each data key has its own list and
     * switching keys does not mix locations.
     */
    private final HashMap<String, List<MPLocation>> cache;
    /**
     * Notified in insertion order; addLocationsObserver() keeps each observer at most once.
     */
    private final List<MPLocationsObserver> observers;

    /**
     * Set to null by terminate(); setApiKey() reads it into a local before checking for null.
     */
    private LocationsLoader loader;

    /**
     * Kept so that startLoading() can refuse to start a second load while the previous thread is
     * still alive.
     */
    private Thread workerThread;

    /**
     * Set by fetchLocations() on the worker thread and called when a load ends; a null listener,
     * as passed by getLocations(), means no one is told.
     */
    private OnResultReadyListener resultListener;

    /**
     * Error from the latest onResult() call, null on success; applyLocationChanges() passes this
     * value to the result listener.
     */
    private MIError error;

    /**
     * Receives the loader's result and drives the rest of a load; the helper methods below run
     * only from within this callback.
     */
    private final ParseCallback<LocationCollection> locationsCallback = new ParseCallback<LocationCollection>() {

        @Override
        public void onResult(LocationCollection result, MIError error) {
            // A null result ends the load here and passes any error to resultListener.
            if (result == null) {
                // With no collection there is nothing to merge, so the cache is left as it is.
                setStatus(MPLocationSourceStatus.UNAVAILABLE);
                if (resultListener != null) {
                    resultListener.onResultReady(error != null ? new MIError(error) : null);
                }
                return;
            }

            List<MPLocation> addedLocations = result.getAddedLocations();
            List<MPLocation> updatedLocations = result.getUpdatedLocations();
            List<String> deletedLocationIds = result.getDeletedIds();
            MPDebugLog.LogD(TAG, "Got locations - continue(1) - Got error: " + error);
            // Stored before branching so that both the failure path and applyLocationChanges()
            // report the same value.
            MPQuadaRixLocationSource.this.error = error != null ? new MIError(error) : null;
            boolean added = !addedLocations.isEmpty();
            boolean updated = !updatedLocations.isEmpty();
            boolean deleted = !deletedLocationIds.isEmpty();
            boolean success = error == null;
            // A non-null error with a non-null result discards the result's lists: nothing is
            // cached and the status becomes UNAVAILABLE.
            if (success) {
                if (added || updated) {
                    List<MPLocation> locations = new ArrayList<>(updatedLocations);
                    locations.addAll(addedLocations);
                    MPSolution solution = QuadaRix.getSolution();

                    // Without a solution or a type list, the locations keep whatever POI type they
                    // already had.
                    if (solution != null) {
                        List<MPPOIType> listTypes = solution.getTypes();
                        if (listTypes != null) {
                            // Maps each type name to its type, so a duplicate name keeps the later
                            // entry. Example: with types A and B, locations of type B get the B
                            // object and locations of type C get null.
                            HashMap<String, MPPOIType> mapTypes = new HashMap<>(10);
                            for (MPPOIType type : listTypes) {
                                mapTypes.put(type.name, type);
                            }

                            for (MPLocation loc : locations) {
                                loc.setPoiType(mapTypes.get(loc.getType()));
                            }
                        }
                    }
                }

                // Venue and building locations are generated once the venue and building data is available
                loadWhenReady((locations1, locations2, venueTypeClusters, miError) ->
                        applyLocationChanges(added, updated, deleted,
                                addedLocations, updatedLocations, deletedLocationIds,
                                locations1, locations2, venueTypeClusters, miError));
            }
            else {
                setStatus(MPLocationSourceStatus.UNAVAILABLE);
                MPDebugLog.LogI(TAG, "onLocationsReady( updated ): status: " + getCurrentStatus() + ", miError: " + MPQuadaRixLocationSource.this.error);
                // This passes the stored error, which is non-null on this path.
                if (resultListener != null) {
                    MPDebugLog.LogI(TAG, "Invoking listener (2) ");
                    resultListener.onResultReady(MPQuadaRixLocationSource.this.error);
                }
            }
        }

        // Calls back at once when venues and buildings are already cached. Otherwise it parks the
        // work on QuadaRix.readySyncListener, replacing any listener set there, so it runs after
        // the next venue and building sync. After terminate() it returns without calling back, so
        // the result listener is not told.
        private void loadWhenReady(final DataCallback callback) {
            final QuadaRix indoors = QuadaRix.getInstance();

            if (terminated.get()) return;
            MPVenueCollection venueCollection = indoors.getVenuesCached();
            MPBuildingCollection buildingCollection = indoors.getBuildingsCached();

            if (venueCollection != null && buildingCollection != null) {
                buildLocationLists(venueCollection, buildingCollection, callback);
            }
            else {
                OnSyncDataReadyListener onSyncVenueAndBuildingDataReadyListener = error -> onIndoorsReady(indoors, callback, error);

                MPDebugLog.LogI("QuadaRix", "Setting onSyncVenueAndBuildingDataReadyListener: " + onSyncVenueAndBuildingDataReadyListener);
                indoors.readySyncListener = onSyncVenueAndBuildingDataReadyListener;
            }
        }

        // Turns the sync outcome into either generated lists or an error. On an error the callback
        // still runs with null lists, so applyLocationChanges() applies the server's own changes
        // without generated ones.
        private void onIndoorsReady(QuadaRix quadaRix, DataCallback callback, MIError miError) {
            if (miError == null) {
                MPVenueCollection venueCollection = quadaRix.getVenuesCached();
                MPBuildingCollection buildingCollection = quadaRix.getBuildingsCached();

                if (venueCollection != null && buildingCollection != null) {
                    buildLocationLists(venueCollection, buildingCollection, callback);
                    return;
                }
                else {
                    // Outside developer mode the message stays empty, and the error carries only
                    // code 5002.
                    String message = "";

                    if (MPDebugLog.isDeveloperMode()) {
                        message = "Missing ";

                        if (buildingCollection == null && venueCollection == null) {
                            message += "building and venue data";
                        }
                        else if (buildingCollection == null) {
                            message += "building data";
                        }
                        else {
                            message += "venue data";
                        }
                    }

                    miError = new MIError(5002, message);
                }

            }
            else {
                MPDebugLog.LogE(TAG, miError.toString());
            }

            callback.onDataReady(null, null, null, miError);
        }

        // Sorts venues and buildings by load mode into three outputs. Mode 1 locations are later
        // appended to the cache, mode 2 locations later overwrite cached entries by ID, and mode 3
        // IDs are later removed from the cache; mode 0 contributes nothing.
        private void buildLocationLists(MPVenueCollection venueCollection, MPBuildingCollection buildingCollection, DataCallback callback) {

            List<MPVenue> venues = venueCollection.getVenueList();
            List<MPBuilding> buildings = buildingCollection.buildings;

            // The counters size the three lists and, in developer mode, are checked against their
            // final sizes.
            int r1Counter = 0;
            int r2Counter = 0;
            int r3Counter = 0;

            // Count the required location types from the load mode of the buildings,
            // and the load mode of the venues themselves (0 = no locations, 1..3 = one of the three lists below).

            for (MPVenue v : venues) {
                switch (v.getLoadMode()) {
                    case 1:
                        r1Counter++;
                        break;
                    case 2:
                        r2Counter++;
                        break;
                    case 3:
                        r3Counter++;
                        break;
                }
            }

            for (MPBuilding b : buildings) {
                int loadMode = b.getLoadMode();

                if (loadMode == 0) continue;

                // A building adds one entry for itself plus one per floor. Example: load mode 2
                // with 3 floors adds 4 to r2Counter.
                int numFloors = b.getFloors().size();

                switch (loadMode) {
                    case 1:
                        r1Counter += 1 + numFloors;
                        break;
                    case 2:
                        r2Counter += 1 + numFloors;
                        break;
                    case 3:
                        r3Counter += 1 + numFloors;
                        break;
                }
            }

            ArrayList<MPLocation> locations1 = new ArrayList<>(r1Counter);
            ArrayList<MPLocation> locations2 = new ArrayList<>(r2Counter);
            ArrayList<String> venueTypeClusters = new ArrayList<>(r3Counter);

            List<String> errorBuildings = MPDebugLog.isDeveloperMode() ? new ArrayList<>() : null;

            for (MPBuilding b : buildings) {
                b.getFloorMap();

                int loadMode = b.getLoadMode();

                if (loadMode == 0) continue;

                boolean success = false;

                // Only the first venue whose area contains the building's anchor is used, and its
                // administrative ID goes into the generated building and floor locations.
                for (MPVenue v : venues) {
                    if (!v.isInside(b.getAnchor())) continue;

                    List<MPFloor> floors = b.getFloors();
                    String venueKey = v.getAdministrativeId();

                    switch (loadMode) {
                        case 1:
                            MPLocation location = b.buildLocation(venueKey);
                            locations1.add(location);

                            for (MPFloor f : floors) {
                                MPLocation floorLocation = f.buildLocation(venueKey);
                                locations1.add(floorLocation);
                            }
                            break;
                        case 2:
                            locations2.add(b.buildLocation(venueKey));

                            for (MPFloor f : floors) {
                                locations2.add(f.buildLocation(venueKey));
                            }
                            break;
                        case 3:
                            venueTypeClusters.add(b.getId());

                            for (MPFloor f : floors) {
                                venueTypeClusters.add(f.getFloorId());
                            }
                            break;
                    }

                    success = true;
                    break;
                }

                // A building inside no venue adds nothing, so its counted entries are missing and
                // the size asserts below fail. Example: a mode 2 building with 3 floors outside
                // every venue leaves locations2 four short of r2Counter.
                if (MPDebugLog.isDeveloperMode()) {
                    if (!success && errorBuildings != null) errorBuildings.add(b.getName());
                }
            }

            // -- Venues

            for (MPVenue v : venues) {
                // Each venue adds a single entry and needs no containment check.
                switch (v.getLoadMode()) {
                    case 1:
                        locations1.add(v.buildLocation());
                        break;
                    case 2:
                        locations2.add(v.buildLocation());
                        break;
                    case 3:
                        venueTypeClusters.add(v.getId());
                        break;
                }
            }

            venueCollection.refreshVenues();

            // -- Clear all loading modes - must be ready for another sync in the future.

            for (MPBuilding b : buildingCollection.buildings) {
                b.clearLoadMode();
            }

            if (MPDebugLog.isDeveloperMode()) {
                if (errorBuildings != null && !errorBuildings.isEmpty()) {
                    for (String building : errorBuildings) {
                        MPDebugLog.LogE(TAG, "Error: Building \"" + building + "\" is outside a venue's boundaries. Please report this error to MapsPeople.");
                    }
                }

                // TODO: The asserts should be part of a test, instead of here.
                MPDebugLog.Assert(locations1.size() == r1Counter, "Check the error message(s) printed out in the console");
                MPDebugLog.Assert(locations2.size() == r2Counter, "Check the error message(s) printed out in the console");
                MPDebugLog.Assert(venueTypeClusters.size() == r3Counter, "Check the error message(s) printed out in the console");
            }

            // Reports a null error even if some buildings were outside every venue.
            callback.onDataReady(locations1, locations2, venueTypeClusters, null);
        }
    };

    /**
     * NOT_INITIALIZED always proceeds, while AVAILABLE or UNAVAILABLE proceed only when
     * ignoreStatus is false. So getLocations() (true) loads only the first time, and
     * loadLocations() (false) also reloads. Any other status, such as INITIALISING, does not
     * proceed.
     */
    private boolean startLoading(boolean ignoreStatus, OnResultReadyListener listener) {
        boolean proceed = false;
        switch (getCurrentStatus()) {
            case NOT_INITIALIZED:
                proceed = true;
                break;
            case AVAILABLE:
            case UNAVAILABLE:
                proceed = !ignoreStatus;
                break;
            default:
                break;
        }

        // Even when the status allows it, a worker thread that is still alive blocks a second
        // load.
        if (proceed && !(workerThread != null && workerThread.isAlive())) {

            // Set before the thread is created so that a later call sees INITIALISING and does not
            // proceed.
            setStatus(MPLocationSourceStatus.INITIALISING);

            workerThread = new Thread(() -> fetchLocations(listener));

            // After terminate() the thread is never started and the status stays INITIALISING, yet
            // true is returned.
            if (terminated.get()) return true;

            workerThread.start();
            return true;
        }

        return false;
    }

    /**
     * Runs on the worker thread; the listener is stored before load() so that the callback can
     * find it.
     */
    private void fetchLocations(OnResultReadyListener listener) {
        if (terminated.get()) return;

        resultListener = listener;

        // The loader's current URL decides what is fetched; setApiKey() and updateUserRoles()
        // change it.
        loader.load(loader.url, locationsCallback);
    }

    /**
     * A missing entry yields a new empty list that is not stored, so additions to it do not reach
     * the cache.
     */
    private List<MPLocation> getCache() {
        String key = QuadaRix.resolveCurrentDataKey();
        List<MPLocation> list = cache.get(key);

        if (list == null) {
            list = new ArrayList<>(0);
        }

        return list;
    }

    /**
     * The loader is built from the API key and language current at construction; setApiKey() can
     * change the key later.
     */
    public MPQuadaRixLocationSource(WeakReference<Context> context) {
        cache = new HashMap<>(1);
        observers = new ArrayList<>(1);

        loader = new LocationsLoader(context, QuadaRix.getAPIKey(), QuadaRix.getLanguage());

        status = MPLocationSourceStatus.NOT_INITIALIZED;
    }

    @Override
    public void addLocationsObserver(MPLocationsObserver observer) {

        if (null != observer) {
            // Removing first keeps each observer once and moves a re-added one to the end of the
            // notification order.
            observers.remove(observer);
            observers.add(observer);
        }
    }

    @Override
    public void clearCache() {

        // Clears the lists for every data key, not only the current one.
        cache.clear();

        if (null != loader)
            loader.clearCache();
    }

    MPLocationSourceStatus getCurrentStatus() {
        MPLocationSourceStatus currentStatus;

        synchronized (lock) {
            currentStatus = status;
        }

        return currentStatus;
    }

    @Override
    public List<MPLocation> getLocations() {
        // Starts a load only while NOT_INITIALIZED and returns without waiting for it. When an
        // entry exists, the returned list is the cache's own object, so later cache changes show
        // in it.
        startLoading(true, null);
        List<MPLocation> list = cache.get(QuadaRix.resolveCurrentDataKey());
        // We must not return a null list. If all else fails, create an empty list.
        return list == null ? new ArrayList<>(0) : list;
    }

    @Override
    public int getSourceId() {
        return 0xcafe;
    }

    @Override
    public MPLocationSourceStatus getStatus() {
        return getCurrentStatus();
    }

    /**
     * Passes false for ignoreStatus, so it also reloads when the source is AVAILABLE or
     * UNAVAILABLE, but not while INITIALISING.
     */
    void loadLocations(OnResultReadyListener listener) {
        startLoading(false, listener);
    }

    @Override
    public void removeLocationsObserver(MPLocationsObserver observer) {
        if (null != observer) observers.remove(observer);
    }

    public void setInternalOnStatusChangeListener(MPLocationSourceOnStatusChangedListener onStatusChangedListener) {
        statusListener = onStatusChangedListener;
    }

    /**
     * Listeners hear only real changes: setting the current status again does nothing. Observers
     * and the internal listener run on the thread that calls setStatus().
     */
    void setStatus(MPLocationSourceStatus newStatus) {
        MPLocationSourceStatus currentStatus = getCurrentStatus();

        if (currentStatus != newStatus) {
            synchronized (lock) {
                status = newStatus;
            }

            for (MPLocationsObserver observer : observers) {
                observer.onStatusChanged(newStatus, MPQuadaRixLocationSource.this);
            }

            if (statusListener != null) {
                statusListener.onStatusChanged(newStatus, -1);
            }
        }
    }

    @Override
    public void terminate() {
        // NOTE! This should behave idempotently.

        terminated.set(true);
        // The flag is set before the loader is dropped, so a fetchLocations() that checks it
        // afterwards returns before touching the loader; repeated calls leave the same state.
        if (loader != null) {
            loader = null;
        }
    }

    /**
     * Forwards the list to observers without changing the cache or the status.
     */
    public void updateLocations(List<MPLocation> locations) {
        for (MPLocationsObserver observer : observers) {
            observer.onLocationsUpdated(locations, this);
        }
    }

    void setApiKey(String apiKey) {
        // Read once into a local so that the null check and the writes use the same object even if
        // terminate() clears the field in the meantime.
        LocationsLoader loader = this.loader;
        if (loader != null) {
            loader.apiKey = apiKey;
            loader.namespace = apiKey;
            // The namespace follows the key, and the URL is rebuilt from the new key with the
            // loader's language and roles.
            loader.url = SyncUrls.locationsUrl(apiKey, loader.language, loader.userRoles);
        }
    }

    /**
     * Returns true only when the roles or the language change the locations URL. In that case it
     * also starts a content sync.
     */
    boolean updateUserRoles() {
        LocationsLoader loader = this.loader;

        boolean dataUpdateRequired = false;

        // Update locations loader
        List<MPUserRole> userRoles = QuadaRix.getAppliedUserRoles();
        // The URL combines API key, language and applied roles, so comparing URLs detects a change
        // in either roles or language.
        String url = SyncUrls.locationsUrl(loader.apiKey, QuadaRix.getLanguage(), userRoles);

        if (!loader.url.equals(url)) {
            loader.userRoles = userRoles;
            // Taken before url changes and then stored under the new URL in loader.results, so the
            // previous result is kept for the new URL.
            LocationCollection currentResult = loader.getCurrentResult();
            dataUpdateRequired = true;
            loader.urlChanged = true;
            loader.url = url;
            loader.setLanguage(QuadaRix.getLanguage());

            if (currentResult != null) {
                loader.results.put(url, currentResult);
            }

            // A sync starts only when the URL changed; otherwise nothing is requested and false is
            // returned.
            QuadaRix.synchronizeContent(null);
        }

        return dataUpdateRequired;
    }


    // -- Applying location to cache and notifying observers

    private void applyLocationChanges(final boolean added,
                                      final boolean updated,
                                      final boolean deleted,
                                      final List<MPLocation> addedLocations,
                                      final List<MPLocation> updatedLocations,
                                      final List<String> deletedLocationIds,
                                      final List<MPLocation> addedLocations2,
                                      final List<MPLocation> updatedLocations2,
                                      final List<String> addedVenueTypeClusters,
                                      final MIError error) {

        // The generated lists are null when venue or building data was missing, which counts as no
        // change.
        final boolean changes1 = !(addedLocations2 == null || addedLocations2.isEmpty());
        final boolean changes2 = !(updatedLocations2 == null || updatedLocations2.isEmpty());
        final boolean changes3 = !(addedVenueTypeClusters == null || addedVenueTypeClusters.isEmpty());

        // With nothing added, updated or deleted, the status depends only on whether the current
        // key's cache holds anything: an empty cache gives UNAVAILABLE.
        if (!(added || changes1 || updated || changes2 || deleted || changes3)) {
            // -- Simple/naive way of looking at things.

            // See if we have data inside the cache. If we don't,
            // we have a failure on our hands.

            setStatus(getCache().isEmpty() ? MPLocationSourceStatus.UNAVAILABLE : MPLocationSourceStatus.AVAILABLE);
        }
        else {
            // Deletions should (typically?) be done last...
            // ... but doesn't matter so much here on the client side.

            if (added || changes1) {
                ArrayList<MPLocation> addedOrCreatedLocations = null;

                // Server additions and mode 1 locations are appended together and sent to
                // observers as one list, server ones first.
                if (added && changes1) {
                    fillCache(addedLocations, addedLocations2);
                    addedOrCreatedLocations = new ArrayList<>(addedLocations.size() + addedLocations2.size());
                    addedOrCreatedLocations.addAll(addedLocations);
                    addedOrCreatedLocations.addAll(addedLocations2);
                }
                else if (added) {
                    fillCache(addedLocations);
                    addedOrCreatedLocations = new ArrayList<>(addedLocations.size());
                    addedOrCreatedLocations.addAll(addedLocations);
                }
                else if (changes1) {
                    fillCache(addedLocations2);
                    addedOrCreatedLocations = new ArrayList<>(addedLocations2.size());
                    addedOrCreatedLocations.addAll(addedLocations2);
                }

                if (addedOrCreatedLocations != null && !addedOrCreatedLocations.isEmpty()) {
                    for (MPLocationsObserver observer : observers) {
                        observer.onLocationsUpdated(addedOrCreatedLocations, this);
                    }
                }
            }

            if (updated || changes2) {
                ArrayList<MPLocation> updatedOrUpdatedLocations = null;

                // Observers receive all updated locations, including any whose ID was not in the
                // cache and so was not stored.
                if (updated && changes2) {
                    fillCacheAndOverwrite(updatedLocations, updatedLocations2);
                    updatedOrUpdatedLocations = new ArrayList<>(updatedLocations.size() + updatedLocations2.size());
                    updatedOrUpdatedLocations.addAll(updatedLocations);
                    updatedOrUpdatedLocations.addAll(updatedLocations2);
                }
                else if (updated) {
                    fillCacheAndOverwrite(updatedLocations);
                    updatedOrUpdatedLocations = new ArrayList<>(updatedLocations.size());
                    updatedOrUpdatedLocations.addAll(updatedLocations);
                }
                else if (changes2) {
                    fillCacheAndOverwrite(updatedLocations2);
                    updatedOrUpdatedLocations = new ArrayList<>(updatedLocations2.size());
                    updatedOrUpdatedLocations.addAll(updatedLocations2);
                }

                if (updatedOrUpdatedLocations != null && !updatedOrUpdatedLocations.isEmpty()) {
                    for (MPLocationsObserver observer : observers) {
                        observer.onLocationsUpdated(updatedOrUpdatedLocations, this);
                    }
                }
            }

            List<MPLocation> deletedLocations = null;

            // Removes cached locations whose ID is in the server's deleted list or in the mode 3
            // ID list. Example: deleted [a] and mode 3 [v1] remove cached a and v1 and report both
            // to observers. If the current key has no cache entry, nothing is removed or reported.
            if (deleted || changes3) {
                if (deleted || changes3) {
                    String key = QuadaRix.resolveCurrentDataKey();
                    List<MPLocation> cacheList = cache.get(key);

                    if (cacheList != null) {
                        int deleteSize = 0;

                        if (deleted) deleteSize += deletedLocationIds.size();
                        if (changes3) deleteSize += addedVenueTypeClusters.size();

                        deletedLocations = new ArrayList<>(deleteSize);

                        // Matches are collected first and removed afterwards so that the list is
                        // not changed while it is being iterated.
                        for (MPLocation location : cacheList) {
                            String id = location.getLocationId();

                            if (deleted && deletedLocationIds.contains(id)) {
                                deletedLocations.add(location);
                            }

                            if (changes3 && addedVenueTypeClusters.contains(id)) {
                                deletedLocations.add(location);
                            }
                        }

                        if (!deletedLocations.isEmpty()) {
                            for (MPLocation loc : deletedLocations) {
                                cacheList.remove(loc);
                            }
                        }
                    }
                }
            }

            if (deletedLocations != null && !deletedLocations.isEmpty()) {
                for (MPLocationsObserver observer : observers) {
                    observer.onLocationsDeleted(deletedLocations, this);
                }
            }

            // Any change sets AVAILABLE, even if the cache is empty after deletions.
            setStatus(MPLocationSourceStatus.AVAILABLE);
        }

        // -- Check for a listener "upstream".
        if (resultListener != null) {
            MPDebugLog.LogI(TAG, "Invoking listener (1)");
            resultListener.onResultReady(this.error);
        }
    }

    /**
     * Replaces cached entries whose ID appears in the given lists; IDs not already cached are not
     * added. For a duplicate ID a later list wins, so generated mode 2 locations override server
     * updates with the same ID. Example: cache [a, b] with updates [b', c] becomes [a, b'].
     */
    private void fillCacheAndOverwrite(List<MPLocation> ...locations2d) {
        // -- CACHE IMPLEMENTATION
        // Step 1: Transfer <locations> to a HashMap
        // Step 2: Update the cache with the locations found in this HashMap

        final String key = QuadaRix.resolveCurrentDataKey();
        List<MPLocation> list = cache.get(key);

        int size = 0;
        for (List<MPLocation> l : locations2d) {
            if (l != null) size+= l.size();
        }

        if (list == null) {
            list = new ArrayList<>(size);
        }

        final HashMap<String, MPLocation> updatedMap = new HashMap<>(size);
        for (List<MPLocation> locations : locations2d) {
            if (locations != null) {
                for (MPLocation location : locations) {
                    updatedMap.put(location.getLocationId(), location);
                }
            }
        }

        // Synchro changes to cache
        for (int i = list.size(); --i >= 0;) {
            MPLocation location = list.get(i);

            MPLocation fresh = updatedMap.get(location.getLocationId());
            if (fresh != null) {
                list.set(i, fresh);
            }
        }

        // A list is stored only when the key had none, and such a new list stays empty because it
        // held nothing to replace.
        if (cache.get(key) == null) {
            cache.put(key, list);
        }
    }

    /**
     * Appends every given location to the current key's list without checking IDs, so a location
     * added twice appears twice. Example: cache [a] plus lists [b] and [c] becomes [a, b, c].
     */
    private void fillCache(List<MPLocation> ...locations2d) {
        String key = QuadaRix.resolveCurrentDataKey();
        List<MPLocation> list = cache.get(key);

        if (list == null) {
            int size = 0;
            for (List<MPLocation> l : locations2d) {
                if (l != null) size+= l.size();
            }

            // Capacity is the total incoming size, or 1 when every list is empty or null.
            if (size > 0) {
                list = new ArrayList<>(size);
            }
            else {
                list = new ArrayList<>(1);
            }
        }

        for (List<MPLocation> locations : locations2d) {
            if (locations != null && !locations.isEmpty()) {
                list.addAll(locations);
            }
        }

        // Only a newly created list needs storing; an existing one was changed in place.
        if (cache.get(key) == null) {
            cache.put(key, list);
        }
    }
}
