/*
 * Keeps an in-memory store of map locations drawn from one or more location sources and presents
 * them to a native location service as one combined source. Each source reports deletions, updates
 * and status changes to a shared observer. The observer posts that work to the location thread,
 * where it keeps an R-tree spatial index, id lookup maps and external-id mappings current and then
 * forwards the changes to registered observers. Queries go through the native service, which
 * returns integer indexes that are mapped back to location objects through locationIdsByIntId and
 * locationsById. setSources wires the sources and registers the combined source, rebuildGroups
 * assigns the venue, building and category indexes used as group ids, and terminate stops queued
 * work and ends the sources.
 */
package com.quadarix.core;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.errors.MIErrorEnum;
import com.quadarix.core.errors.QuadaRixException;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.livedata.MPQuadaRixLiveLocationSource;
import com.mapspeople.micommon.MICommonFactory;
import com.mapspeople.micommon.MICoordinateBounds;
import com.mapspeople.micommon.MIGroup;
import com.mapspeople.micommon.MILocation;
import com.mapspeople.micommon.MILocationService;
import com.mapspeople.micommon.MILocationSource;
import com.mapspeople.micommon.MILocationSourceStatus;
import com.mapspeople.micommon.MILocationStatus;
import com.mapspeople.micommon.MILocationsObserver;
import com.mapspeople.micommon.MITextProperty;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import com.github.davidmoten.rtree.geometry.Rectangle;
import com.github.davidmoten.rtree.geometry.Geometries;
import com.github.davidmoten.rtree.geometry.Geometry;
import com.github.davidmoten.rtree.Entry;
import com.github.davidmoten.rtree.RTree;

/**
 * Package-private. The native service, combined source and shared observer exist only when the
 * native library was loaded by the time the constructor ran; otherwise they stay null.
 */
class LocationDataManager {

    /**
     * Set by terminate and checked by the observer callbacks, the async delivery paths and
     * rebuildGroups, so work already queued on the location thread exits early.
     */
    @NonNull
    private final AtomicBoolean terminated = new AtomicBoolean();
    /**
     * RTree is immutable: delete and add return a new tree, so every change must be assigned back
     * to this field. Polygons are stored under their bounding rectangle and other geometries under
     * a point, always with longitude as x and latitude as y.
     */
    private RTree<MPLocation, Geometry> spatialIndex = RTree.create();
    /**
     * Last position indexed for each location; handleUpdated compares against it to skip
     * reindexing a location whose latitude and longitude have not changed.
     */
    private final HashMap<MPLocation, MPLatLng> lastPositions = new HashMap<>();
    /**
     * Maps an external id to the ids of every location carrying it. indexLocations keeps each list
     * free of repeats, and handleDeleted drops a key once its list is empty.
     */
    private HashMap<String, ArrayList<String>> externalIdToLocationIds = new HashMap<>();

    /**
     * Native service that answers queries with integer location indexes and receives the groups;
     * it stays null when the native library is not loaded.
     */
    private MILocationService locationService = null;

    /**
     * Created lazily by getOrCreateLiveSource and used by setSources as the only source when it is
     * given none.
     */
    private MPLocationSource liveSource;
    /**
     * Receivers of changes made through the combined source; addLocationsObserver removes before
     * adding, so an observer appears at most once.
     */
    private final List<MILocationsObserver> observers = new ArrayList<>();

    /**
     * Iteration order here is the order used by getLocations and syncLiveSource. terminate clears
     * the list and then sets the field to null.
     */
    private List<MPLocationSource> sources = new ArrayList<>();

    /**
     * The single MILocationSource registered with the native service; it is also passed as the
     * source argument to every observer callback.
     */
    private MILocationSource combinedSource = null;
    /**
     * Single instance shared by all sources, so the remove and add pairs in setSources always
     * target the same object.
     */
    private MPLocationsObserver sourceObserver = null;
    /**
     * Aggregate status written by updateStatus and read by getStatus and the combined source.
     * initCombinedSource sets it to NOT_INITIALIZED; before that it is null.
     */
    private MPLocationSourceStatus currentStatus;

    // Lookup maps
    @NonNull
    private final HashMap<String, MPLocation> locationsById = new HashMap<>();
    /**
     * Maps the integer index given by indexLocations to a location id; together with locationsById
     * it turns native query results back into location objects.
     */
    @NonNull
    private final SparseArray<String> locationIdsByIntId = new SparseArray<>();

    /**
     * Group list handed to the native service; rebuildGroups reuses and refills it on every call.
     */
    private ArrayList<MIGroup> groups;
    /**
     * Filled by rebuildGroups with keys 0 to n-1 without gaps: venues first, then buildings, then
     * categories.
     */
    private SparseArray<String> administrativeIdsByIndex = new SparseArray<>(); // Lookup map for venue, building, category IDs
    private SparseArray<String> indexedAdminIds = new SparseArray<>(); // Lookup map for venue and building IDs only.
    /**
     * Key is the position of the type in the list last passed to setPoiTypes.
     */
    private final SparseArray<String> poiTypeNamesByIndex = new SparseArray<>();

    static {
        // Runs once when the class is initialised, so the native library load has been attempted
        // before the constructor checks whether it is loaded.
        NativeLibraryLoader.loadNativeLibrary();
    }

    /**
     * Get the index of an administrative location id.
     *
     * @param id the id of the administrative location
     * @return administrative location index
     */
    final int indexOfAdministrativeId(String id) {
        // A null id never matches and returns the not-found value -1.
        if (id == null) {
            return -1;
        }
        // The comparison below ignores case, so an id of "VenueA" matches a stored "venuea".
        final String lookupKey = id.toLowerCase(Locale.ROOT);
        // Scans from the highest slot down, so if two entries share an id the later venue,
        // building or category wins. Because rebuildGroups fills keys 0 to n-1, the slot position
        // i returned here equals the key.
        int i = administrativeIdsByIndex.size();
        while (--i >= 0) {
            final String key = administrativeIdsByIndex.valueAt(i);
            if (key != null && key.equalsIgnoreCase(lookupKey)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Distance function for the R-tree search: 0 when the entry intersects the area, otherwise
     * Double.MAX_VALUE. With the 0.1 limit in getLocationsInBounds, only intersecting entries are
     * kept.
     */
    private static Double scoreOf(Geometry filter, Rectangle area) {
        return filter.intersects(area) ? 0d : Double.MAX_VALUE;
    }

    private void initSourceObserver() {
        // The early return keeps a single observer instance even when this method is called again.
        if (sourceObserver != null) {
            return;
        }

        sourceObserver = new MPLocationsObserver() {
            // Combines the statuses of all sources. For example, one INITIALISING and two
            // AVAILABLE give INITIALISING, while one UNAVAILABLE and two AVAILABLE give AVAILABLE.
            // One UNAVAILABLE and one NOT_INITIALIZED match none of the equal-count rules and have
            // no available source, so they give UNAVAILABLE. An empty list gives UNAVAILABLE
            // because 0 unavailable equals a count of 0.
            private void updateStatus() {
                MPLocationSourceStatus status;
                // Reads the field once, so the null check and the loop see the same list even if
                // terminate replaces it with null meanwhile.
                final List<MPLocationSource> innerSources = sources;
                if (innerSources != null) {
                    // Count sources and see if they count up to the total
                    final int sourceCount = innerSources.size();
                    int unavailable = 0;
                    int initializing = 0;
                    int initialized = 0;
                    int available = 0;
                    for (MPLocationSource source : innerSources) {
                        final MPLocationSourceStatus s = source.getStatus();
                        switch (s) {
                            case UNAVAILABLE:
                                unavailable++;
                                break;
                            case INITIALISING:
                                initializing++;
                                break;
                            case NOT_INITIALIZED:
                                // The counter named initialized counts sources whose status is
                                // NOT_INITIALIZED.
                                initialized++;
                                break;
                            default:
                                // Counts AVAILABLE and any other status not listed above.
                                available++;
                        }
                    }
                    if (unavailable == sourceCount) {
                        status = MPLocationSourceStatus.UNAVAILABLE;
                    } else if (initializing == sourceCount) {
                        status = MPLocationSourceStatus.INITIALISING;
                    } else if (initialized == sourceCount) {
                        status = MPLocationSourceStatus.NOT_INITIALIZED;
                    } else if (initializing > 0) {
                        status = MPLocationSourceStatus.INITIALISING;
                    } else {
                        if (available != 0) {
                            status = MPLocationSourceStatus.AVAILABLE;
                        } else {
                            status = MPLocationSourceStatus.UNAVAILABLE;
                        }
                    }
                } else {
                    // After terminate sets sources to null, the aggregate falls back to
                    // NOT_INITIALIZED.
                    status = MPLocationSourceStatus.NOT_INITIALIZED;
                }

                if (status != currentStatus) {
                    currentStatus = status;
                }
            }

            // Runs on the location thread. It removes each location from the spatial index and
            // lastPositions, then from the id maps and external-id lists, and finally reports the
            // removed integer indexes to observers.
            private void handleDeleted(List<MPLocation> locations, MPLocationSource source) {
                for (MPLocation location : locations) {
                    RTree<MPLocation, Geometry> index = spatialIndex;

                    Rectangle bounds;
                    if (location.getGeometry() instanceof MPPolygonGeometry) {
                        // A polygon without a position is left alone here; handleUpdated never
                        // indexes such polygons, so there is no tree entry to remove.
                        if (((MPPolygonGeometry) location.getGeometry()).getPosition() != null) {
                            final MICoordinateBounds coordBounds = ((MPPolygonGeometry) location.getGeometry()).getBounds();
                            // Rebuilds the same rectangle used when the entry was added, longitude
                            // as x and latitude as y, because RTree.delete matches on both the
                            // value and the geometry.
                            bounds = Geometries.rectangle(coordBounds.getSouthwest().getLng(),
                                    coordBounds.getSouthwest().getLat(),
                                    coordBounds.getNortheast().getLng(),
                                    coordBounds.getNortheast().getLat());
                            lastPositions.remove(location);
                            index = index.delete(location, bounds);
                        }
                    } else {
                        lastPositions.remove(location);
                        bounds = Geometries.point(location.getPosition().getLng(), location.getPosition().getLat());
                        index = index.delete(location, bounds);
                    }

                    // Stores the new tree, since delete returns a copy rather than changing the
                    // old one.
                    spatialIndex = index;
                }

                // Index
                final int size = locations.size();
                for (int i = 0; i < size; i++) {
                    final MPLocation loc = locations.get(i);
                    locationsById.remove(loc.getLocationId());
                    // Removes by the integer index from indexLocations, not by the string id.
                    locationIdsByIntId.remove(loc.getIndex());
                    // The external-id list is pruned, and the key is dropped once no location id
                    // remains under it.
                    if (loc.getExternalId() != null) {
                        final ArrayList<String> extIds = externalIdToLocationIds.get(loc.getExternalId());
                        if (extIds != null) {
                            extIds.remove(loc.getLocationId());
                            if (extIds.isEmpty()) {
                                externalIdToLocationIds.remove(loc.getExternalId());
                            }
                        }
                    }
                }

                // Inform observers
                final ArrayList<Integer> indexes = new ArrayList<>(locations.size());
                // Observers are given the integer indexes, not the location objects.
                for (MPLocation loc : locations) {
                    indexes.add(loc.getIndex());
                }

                for (MILocationsObserver observer : observers) {
                    // Every observer receives the combined source, whichever real source reported
                    // the change.
                    observer.onLocationsDeleted(indexes, combinedSource);
                }
            }

            // newLocations drives the spatial index, and locations drives the lookup maps and
            // notifications; onLocationsUpdated passes the same list for both.
            private void handleUpdated(List<MPLocation> newLocations, List<MPLocation> locations, MPLocationSource source) {
                // Update index
                for (MPLocation location : newLocations) {
                    RTree<MPLocation, Geometry> index = spatialIndex;

                    final Rectangle bounds;
                    final MPLatLng lastPosition = lastPositions.get(location);

                    // Skips polygons with no position. Otherwise it reindexes when the location
                    // has no recorded position or either coordinate differs. For example, a
                    // location recorded at (55.0, 12.0) and now at (55.0, 12.1) differs in
                    // longitude and is reindexed.
                    if (!(location.getGeometry() instanceof MPPolygonGeometry && ((MPPolygonGeometry) location.getGeometry()).getPosition() == null) && (!lastPositions.containsKey(location) || (lastPosition.getLat() != location.getPosition().getLat()) || (lastPosition.getLng() != location.getPosition().getLng()))) {
                        if (location.getGeometry() instanceof MPPolygonGeometry) {
                            final MICoordinateBounds coordBounds = ((MPPolygonGeometry) location.getGeometry()).getBounds();
                            bounds = Geometries.rectangle(coordBounds.getSouthwest().getLng(),
                                    coordBounds.getSouthwest().getLat(),
                                    coordBounds.getNortheast().getLng(),
                                    coordBounds.getNortheast().getLat());
                            lastPositions.put(location, new MPLatLng(location.getPosition().getLatLng()));
                        } else {
                            lastPositions.put(location, new MPLatLng(location.getPosition().getLatLng()));
                            bounds = Geometries.point(location.getPosition().getLng(), location.getPosition().getLat());
                        }

                        // Scans every tree entry for one equal to the location, deletes it and
                        // adds the location under its new bounds, so each moved location costs
                        // time linear in the index size. RxJava's single() expects exactly one
                        // matching entry.
                        index = index.delete(index.entries().filter(e -> location.equals(e.value())).toList().toBlocking().single()).add(location, bounds);
                    }

                    // Assigned on every pass; when nothing changed this writes back the same tree.
                    spatialIndex = index;
                }

                // Index
                LocationDataManager.this.indexLocations(locations, source);

                // Converts each updated location after indexing, so each one already has its
                // integer index and lookup entries.
                final ArrayList<MILocation> miLocations = new ArrayList<>(locations.size());
                for (MPLocation location : locations) {
                    final MILocation miLoc = location.toMILocation(LocationDataManager.this);
                    // Removing before adding keeps one copy of entries equal by MILocation.equals,
                    // placed at the position of the last occurrence.
                    miLocations.remove(miLoc);
                    miLocations.add(miLoc);
                }

                // Inform observers
                for (MILocationsObserver observer : observers) {
                    // Observers receive the converted MILocation objects with the combined source.
                    observer.onLocationsUpdated(miLocations, combinedSource);
                }
            }

            @Override
            public void onLocationsDeleted(List<MPLocation> locations, MPLocationSource source) {
                // Null lists and anything arriving after terminate are ignored.
                if (locations == null || terminated.get()) {
                    return;
                }

                // Copies the list before posting, so changes the caller makes later do not reach
                // the queued work.
                final List<MPLocation> locs = new ArrayList<>(locations);
                ThreadPools.postLocation(
                        () -> handleDeleted(locs, source)
                );
            }

            @Override
            public void onLocationsUpdated(List<MPLocation> locations, MPLocationSource source) {
                if (locations == null || terminated.get()) {
                    return;
                }

                final List<MPLocation> locs = new ArrayList<>(locations);
                ThreadPools.postLocation(
                        () -> handleUpdated(locs, locs, source)
                );
            }

            @Override
            public void onStatusChanged(MPLocationSourceStatus status, MPLocationSource source) {
                // The reported status and source are not used; updateStatus rereads the status of
                // every source on the location thread.
                ThreadPools.postLocation(this::updateStatus);
            }
        };
    }

    private void initCombinedSource() {
        // Status starts as NOT_INITIALIZED until the shared observer first recomputes it.
        currentStatus = MPLocationSourceStatus.NOT_INITIALIZED;

        // Presents every source as one source with id 0 to the native service, which sees only
        // this object.
        combinedSource = new MILocationSource() {
            @Override
            public void addLocationsObserver(MILocationsObserver observer) {
                if (observer != null) {
                    // Removing first prevents the same observer from being registered twice.
                    observers.remove(observer);

                    observers.add(observer);
                }
            }

            @Override
            public ArrayList<MILocation> getLocations() {
                // Return an empty array list if we're not running
                if (!QuadaRix.isStarted()) {
                    // Returns an empty list, with room for 512 entries, while the SDK is not
                    // started.
                    return new ArrayList<>(512);
                }

                // Size the list by the total number of locations across all sources
                int numLocations = 0;
                // The first pass only sums sizes for the capacity, so getLocations is called twice
                // on each source.
                for (MPLocationSource source : Collections.unmodifiableList(sources)) {
                    numLocations += source.getLocations().size();
                }
                // With no locations the capacity falls back to 512.
                if (numLocations <= 0) {
                    numLocations = 512;
                }

                final ArrayList<MILocation> outLocations = new ArrayList<>(numLocations);
                for (MPLocationSource source : Collections.unmodifiableList(sources)) {
                    final List<MPLocation> sourceLocations = source.getLocations();

                    // Indexes each source's locations before converting them, so the native side
                    // can refer to them by integer index.
                    indexLocations(sourceLocations, source);

                    // Turn them to MILocations
                    for (MPLocation loc : sourceLocations) {
                        outLocations.add(loc.toMILocation(LocationDataManager.this));
                    }
                }

                return outLocations;
            }

            @Override
            public void removeLocationsObserver(MILocationsObserver observer) {
                if (observer != null) {
                    observers.remove(observer);
                }
            }

            @Override
            public int sourceId() {
                return 0;
            }

            @Override
            public MILocationSourceStatus status() {
                // AVAILABLE, INITIALISING and NOT_INITIALIZED map one to one; UNAVAILABLE and any
                // other value give UNAVAILABLE.
                switch (currentStatus) {
                    case AVAILABLE:
                        return MILocationSourceStatus.AVAILABLE;
                    case INITIALISING:
                        return MILocationSourceStatus.INITIALISING;
                    case NOT_INITIALIZED:
                        return MILocationSourceStatus.NOT_INITIALIZED;
                    case UNAVAILABLE:
                    default:
                        return MILocationSourceStatus.UNAVAILABLE;
                }
            }
        };
    }


    @Nullable
    final MPLocation getLocationById(@Nullable String id) {
        // Null or empty ids return null without a map lookup; unknown ids also return null.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return locationsById.get(id);
    }

    /**
     * Lowercases the name with the root locale and compares it with equals against the stored
     * names. get(i) reads by key, which equals the position because setPoiTypes fills keys 0 to
     * n-1. It returns -1 for a null or unknown name.
     */
    final int indexOfPoiType(String name) {
        if (name != null) {
            final String lookup = name.toLowerCase(Locale.ROOT);
            for (int i = 0; i < poiTypeNamesByIndex.size(); i++) {
                final String value = poiTypeNamesByIndex.get(i);
                if (value != null && value.equals(lookup)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @NonNull
    final List<MPLocationSource> getSources() {
        // Read-only view over the live list, so later changes made by setSources show through it.
        return Collections.unmodifiableList(sources);
    }

    final boolean hasSources() {
        return !sources.isEmpty();
    }

    /**
     * Synchronized on this instance. It builds a new list each call and keeps duplicates that
     * appear in more than one source.
     */
    @NonNull
    final synchronized List<MPLocation> getAllLocations() {
        final List<MPLocation> locations = new ArrayList<>();
        for (MPLocationSource source : sources) {
            locations.addAll(source.getLocations());
        }
        return locations;
    }

    final void terminate() {
        // Set first, so tasks already on the location thread stop before the sources are torn
        // down.
        terminated.set(true);

        if (sources != null) {
            for (MPLocationSource source : sources) {
                source.terminate();
                // Terminating the QuadaRix source also ends and drops the live source; the
                // check after the loop covers a live source with no such source in the list.
                if (source instanceof MPQuadaRixLocationSource && liveSource != null) {
                    liveSource.terminate();
                    liveSource = null;
                }
            }
            sources.clear();
            // After this, sources is null, and updateStatus reports NOT_INITIALIZED.
            sources = null;
        }

        if (liveSource != null) {
            liveSource.terminate();
            liveSource = null;
        }
    }

    /**
     * Queries the index with the viewport's south-west and north-east corners, longitude as x and
     * latitude as y, then filters by floor.
     */
    List<MPLocation> getLocationsInViewport(MPMapExtend viewport, int currentFloor, boolean onlyLocationsWithinVenue) {
        // Filter based on floor
        List<MPLocation> outLocations = getLocationsInBounds(Geometries.rectangle(viewport.toLatLngBounds().getSouthWest().getLng(), viewport.toLatLngBounds().getSouthWest().getLat(), viewport.toLatLngBounds().getNorthEast().getLng(), viewport.toLatLngBounds().getNorthEast().getLat()));
        final ArrayList<MPLocation> filteredList = new ArrayList<>(outLocations.size());
        for (MPLocation location : outLocations) {
            // For example, with floor 2 requested and onlyLocationsWithinVenue true, a floor-1
            // location with no building is kept, but a floor-1 location inside a building is
            // dropped.
            if (location.getFloorIndex() == currentFloor || (onlyLocationsWithinVenue && !location.hasBuilding())) {
                filteredList.add(location);
            }
        }

        return filteredList;
    }

    final MPLocationSource getOrCreateLiveSource() {
        if (liveSource == null) {
            // The context is held through a WeakReference when the source is created.
            liveSource = new MPQuadaRixLiveLocationSource(new WeakReference<>(QuadaRix.getContext()));
        }

        return liveSource;
    }

    MPLocationSourceStatus getStatus() {
        return currentStatus;
    }

    final void refreshLocations(String solutionId) {
        // Clears the geometry of every location held by every source.
        for (MPLocationSource source : sources) {
            final List<MPLocation> locations = source.getLocations();

            for (MPLocation location : locations) {
                location.clearGeometry();
            }
        }
    }

    private static void notifyListenerNow(OnLocationsReadyListener onLocationsReadyListener,
                                          List<MPLocation> results) {
        // Passes a null error to signal success.
        onLocationsReadyListener.onLocationsReady(results, null);
    }

    final List<MPLocation> findLocations(MPQuery query, MPFilter filter) {
        // Must run on the location or render thread.
        Preconditions.checkLocationOrRenderThread();

        final HashMap<String, MPLocation> locationsById = this.locationsById;
        final SparseArray<String> locationIdByIntId = locationIdsByIntId;

        // The native service answers with integer indexes assigned by indexLocations.
        final ArrayList<Integer> locations = locationService.getLocations(query.criteria, filter.criteria);

        final ArrayList<MPLocation> results = new ArrayList<>(locations.size());
        for (Integer locationInt : locations) {
            final String loc = locationIdByIntId.get(locationInt);
            // Indexes with no known id are skipped silently; ids with no stored location are only
            // logged.
            if (loc != null) {
                final MPLocation locObj = locationsById.get(loc);
                if (locObj != null) {
                    results.add(locObj);
                } else {
                    MPDebugLog.LogE("d2", "SHOULDN'T REFER TO LOCATION ID " + loc + " THAT ARE NOT IN STORE");
                }
            }
        }

        return results;
    }

    private static void notifyCallbackNow(LocationsCallback callback, List<List<MPLocation>> results) {
        // Passes a null error to signal success.
        callback.onLocationsReady(results, null);
    }

    @NonNull
    final List<MPLocation> getLocationsByExternalIds(@NonNull List<String> externalIds) {
        final ArrayList<MPLocation> locations = new ArrayList<>();

        // Results follow the order of the given external ids, then the insertion order of each
        // list. Unknown ids add nothing, and an id given twice adds its locations twice.
        for (String externalId : externalIds) {
            if (externalIdToLocationIds.containsKey(externalId)) {
                final ArrayList<String> locationIds = externalIdToLocationIds.get(externalId);
                if (locationIds == null) continue;
                for (String locId : locationIds) {
                    locations.add(getLocationById(locId));
                }
            }
        }

        return locations;
    }

    @NonNull
    List<MPLocation> getLocationsInBounds(@NonNull Rectangle area) {
        // Starts with room for 100 results; the search keeps entries scored within 0.1, which
        // scoreOf limits to intersecting ones.
        final List<MPLocation> buffer = new ArrayList<>(100);
        spatialIndex.search(area, 0.1d, (filter, bounds) -> scoreOf(filter, bounds))
                .forEach((item) -> addLocationValue(buffer, item));
        return buffer;
    }

    final void setPoiTypes(List<MPPOIType> poiTypes) {
        // Clears first, so a shorter list leaves no stale names behind.
        poiTypeNamesByIndex.clear();
        for (int i = 0; i < poiTypes.size(); i++) {
            poiTypeNamesByIndex.put(i, poiTypes.get(i).getName());
        }
    }

    /**
     * Points the built-in source at the data of another API key.
     */
    final void setApiKey(String apiKey) {
        // Acts only when the live source is an MPQuadaRixLocationSource; otherwise the call does
        // nothing.
        if (liveSource instanceof MPQuadaRixLocationSource) {
            ((MPQuadaRixLocationSource) liveSource).setApiKey(apiKey);
        }
    }

    final void clearCache() {
        // Clears the id maps and administrative ids; the spatial index, lastPositions and
        // external-id map are not touched here.
        locationsById.clear();
        locationIdsByIntId.clear();
        administrativeIdsByIndex.clear();
        indexedAdminIds.clear();

        for (MPLocationSource source : sources) {
            source.clearCache();
        }
    }

    private void onLiveStatusChanged(final MPQuadaRixLocationSource source,
                                     final OnResultReadyListener listener,
                                     MPLocationSourceStatus status,
                                     int sortOrder) {
        // AVAILABLE indexes the source and reports success, UNAVAILABLE reports a network error,
        // and any other status keeps waiting.
        if (status == MPLocationSourceStatus.AVAILABLE) {
            indexLocations(source.getLocations(), source);
            listener.onResultReady(null);
        } else if (status == MPLocationSourceStatus.UNAVAILABLE) {
            listener.onResultReady(new MIError(MIErrorEnum.DATALOADER_LOCATIONS_NETWORK_ERROR));
        } else {
            return;
        }
        // Reached only after a result has been reported, so detaching the listener stops a second
        // report.
        source.setInternalOnStatusChangeListener(null);
    }

    final void findLocationsAsync(MPQuery query, MPFilter filter, OnLocationsReadyListener callback) {
        // Records whether the caller is on the main thread before hopping to the location thread,
        // so delivery later can choose the matching post method.
        final boolean isMainThread = ThreadPools.isMainThread();
        // A null query or filter is replaced by a default one.
        final MPQuery queryOrDefault = query == null ? new MPQuery() : query;
        final MPFilter filterOrDefault = filter == null ? new MPFilter() : filter;
        ThreadPools.postLocation(() -> deliverLocations(callback, queryOrDefault, filterOrDefault, isMainThread));
    }

    private void deliverLocations(OnLocationsReadyListener callback, MPQuery query, MPFilter filter, boolean isMainThread) {
        if (callback == null) {
            return;
        }
        List<MPLocation> results = findLocations(query, filter);
        // Checked after the query, so results computed during termination are dropped.
        if (terminated.get()) {
            return;
        }
        // Main-thread callers are answered through postMainLooper, and other callers through
        // postMain.
        if (isMainThread) {
            ThreadPools.postMainLooper(() -> notifyListener(callback, results));
        } else {
            ThreadPools.postMain(() -> notifyListenerNow(callback, results));
        }
    }

    private static void notifyListener(OnLocationsReadyListener onLocationsReadyListener,
                                       List<MPLocation> results) {
        onLocationsReadyListener.onLocationsReady(results, null);
    }

    private static void deliverResults(@NonNull LocationsCallback callback,
                                       @NonNull List<List<MPLocation>> locations) {
        callback.onLocationsReady(locations, null);
    }

    /**
     * Runs one default query per filter, keeping the results in filter order. Termination part way
     * through drops all results without calling back.
     */
    private void runFilterQueries(LocationsCallback callback, List<MPFilter> filters, boolean isMainThread) {
        if (callback == null) {
            return;
        }
        final ArrayList<List<MPLocation>> results = new ArrayList<>();
        final MPQuery defaultQuery = new MPQuery.Builder().build();
        for (MPFilter filter : filters) {
            if (terminated.get()) {
                return;
            }
            List<MPLocation> filterResults = findLocations(defaultQuery, filter);
            results.add(filterResults);
        }
        if (isMainThread) {
            ThreadPools.postMainLooper(() -> deliverResults(callback, results));
        } else {
            ThreadPools.postMain(() -> notifyCallbackNow(callback, results));
        }
    }

    /**
     * Assigns each new location id a fresh integer index and reuses the old index when a new
     * object replaces a known id. For example, the first sighting of "a" when MapUtils.index is 41
     * gives index 42. The source id becomes the sort order of new and replacing objects.
     */
    void indexLocations(@NonNull List<MPLocation> locations,
                                 @NonNull MPLocationSource source) {
        final int size = locations.size();
        final int sortOrder = source.getSourceId();
        for (int i = 0; i < size; i++) {
            final MPLocation loc = locations.get(i);
            final String locId = loc.getLocationId();
            // check if it already is in the index
            final MPLocation previous = locationsById.put(locId, loc);
            if (previous == null) {
                // Since it isn't, then assign an incremental id for it
                final int locIntId;
                // The counter is static on MapUtils, so it is guarded with that class as the lock.
                // At Integer.MAX_VALUE it wraps, and the next index is 1.
                synchronized (MapUtils.class) {
                    if (MapUtils.index == Integer.MAX_VALUE) {
                        MapUtils.index = 0;
                    }
                    locIntId = ++MapUtils.index;
                }
                loc.setIndex(locIntId);
                loc.setSortOrder(sortOrder);
            } else if (previous != loc) {
                loc.setIndex(previous.getIndex());
                loc.setSortOrder(sortOrder);
            }
            // Written every time, even for known ids, which is harmless because the index is
            // unchanged.
            locationIdsByIntId.put(loc.getIndex(), locId);
            final String externalId = loc.getExternalId();
            if (externalId != null) {
                if (externalIdToLocationIds.containsKey(externalId)) {
                    final ArrayList<String> ids = externalIdToLocationIds.get(externalId);
                    // Avoids listing the same location id twice under one external id.
                    if (!ids.contains(locId)) {
                        ids.add(locId);
                    }
                } else {
                    final ArrayList<String> ids = new ArrayList<>();
                    ids.add(locId);
                    externalIdToLocationIds.put(externalId, ids);
                }
            }
        }
    }

    final void setSources(List<MPLocationSource> innerSources, MPLocationsObserver observer,
                          OnResultReadyListener listener) {
        // Detaches the given observer and sourceObserver from the old sources before the list is
        // cleared, so they stop reporting to either.
        if (!sources.isEmpty()) {
            // Both the caller's observer and the shared observer are detached from the old sources
            // before the list is cleared.
            for (MPLocationSource source : sources) {
                source.removeLocationsObserver(observer);
                source.removeLocationsObserver(sourceObserver);
            }
            sources.clear();
        }

        // Copies the given sources while skipping duplicates. A null or empty list falls back to
        // the live source alone.
        if (innerSources != null && innerSources.size() > 0) {
            for (MPLocationSource source : innerSources) {
                if (!sources.contains(source)) {
                    sources.add(source);
                }
            }
        } else {
            MPLocationSource source = getOrCreateLiveSource();
            sources.remove(source);
            sources.add(source);
        }

        // Removing before adding keeps each observer registered once per source, even if it was
        // already attached.
        for (MPLocationSource source : sources) {
            source.removeLocationsObserver(observer);
            source.addLocationsObserver(observer);
            source.removeLocationsObserver(sourceObserver);
            source.addLocationsObserver(sourceObserver);
        }

        // Only the combined source is registered; the native service never sees the individual
        // sources.
        final ArrayList<MILocationSource> locSources = new ArrayList<>(Collections.singletonList(combinedSource));
        locationService.registerLocationSources(locSources);

        // With loadNow false, the listener is called here only when no QuadaRix source is
        // present.
        syncLiveSource(false, listener);
    }

    /**
     * Captures the caller's thread before posting, just as findLocationsAsync does.
     */
    final void findLocationsForFilters(@NonNull List<MPFilter> filters, @NonNull LocationsCallback callback) {
        final boolean isMainThread = ThreadPools.isMainThread();
        ThreadPools.postLocation(() -> this.runFilterQueries(callback, filters, isMainThread));
    }

    /**
     * Gives venues, buildings and categories consecutive ids that double as group ids. For
     * example, 2 venues, 3 buildings and 4 categories give venues 0 to 1, buildings 2 to 4 and
     * categories 5 to 8, with indexedAdminIds holding 0 to 4. Termination between phases returns
     * with the maps partly filled and without calling setGroups.
     */
    final void rebuildGroups(final List<MPVenue> venues,
                                             final List<MPBuilding> buildings,
                                             final List<MPCategory> categories) {
        Preconditions.checkLocationOrRenderThread();

        if (terminated.get()) {
            return;
        }

        final int venueCount = venues.size();
        final int buildingCount = buildings.size();
        final int categoryCount = categories.size();

        final int idCount = venueCount + buildingCount;
        final int groupCount = idCount + categoryCount;

        if (administrativeIdsByIndex == null) {
            administrativeIdsByIndex = new SparseArray<>(groupCount);
            indexedAdminIds = new SparseArray<>(idCount);
        } else {
            administrativeIdsByIndex.clear();
            indexedAdminIds.clear();
        }

        if (groups == null) {
            groups = new ArrayList<>(groupCount);
        } else {
            groups.clear();
        }

        final String defaultLanguage = QuadaRix.getLanguage();
        final String currentLanguage = LanguageManager.getInstance().getCurrentLanguage();
        // A null current language, or a null venue name, alias, building id or category value
        // below, throws a QuadaRixException.
        if (currentLanguage == null) {
            throw new QuadaRixException("Current language is null, when it shouldn't be! Please report this issue to MapsPeople");
        }

        int id = 0; // Keep track of the id that are running through the venue, building and category list.
        // Order is important!
        for (MPVenue venue : venues) {
            final String venueName = venue.getAdministrativeId();
            if (venueName == null) {
                throw new QuadaRixException("Venue name is null, when it shouldn't be! Please report this issue to MapsPeople");
            }

            // Internal maps
            administrativeIdsByIndex.put(id, venueName);
            indexedAdminIds.put(id, venueName);
            // Stores the id on the venue, then advances the shared counter for the next entry.
            venue.index = id++;

            // Aliases
            final String[] rawAliases = venue.getVenueInfo().getAliases(); // can be null
            ArrayList<String> aliases;
            if (rawAliases != null) {
                int count = rawAliases.length;
                aliases = new ArrayList<>(count);
                // Reads the array from last to first, so the alias list is in reverse order of the
                // source array.
                while (--count >= 0) {
                    final String alias = rawAliases[count];
                    if (alias == null) {
                        throw new QuadaRixException("Venue alias is null, when it shouldn't be! Please report this issue to MapsPeople");
                    }
                    aliases.add(alias);
                }
            } else {
                aliases = new ArrayList<>(0);
            }

            final ArrayList<MITextProperty> names = new ArrayList<>(1);
            // Each group is named with its administrative id under the current language.
            names.add(new MITextProperty(currentLanguage, "name", venueName));

            final EnumSet<MILocationStatus> status = EnumSet.of(MILocationStatus.ACTIVE);

            final MIGroup venueGroup = new MIGroup(venue.index, aliases, names, status);
            groups.add(venueGroup);
        }

        if (terminated.get()) {
            return;
        }

        for (MPBuilding building : buildings) {
            // Aliases
            final String[] rawAliases = building.getAliases(); // can be null
            ArrayList<String> aliases;
            if (rawAliases != null) {
                int count = rawAliases.length;
                aliases = new ArrayList<>(count);
                while (--count >= 0) {
                    final String alias = rawAliases[count];
                    if (alias == null) {
                        throw new QuadaRixException("Building alias is null, when it shouldn't be! Please report this issue to MapsPeople");
                    }
                    aliases.add(alias);
                }
            } else {
                aliases = new ArrayList<>(0);
            }

            final String buildingName = building.getAdministrativeId();
            if (buildingName == null) {
                throw new QuadaRixException("Building admin id is null, when it shouldn't be! Please report this issue to MapsPeople");
            }

            administrativeIdsByIndex.put(id, buildingName);
            indexedAdminIds.put(id, buildingName);
            // Buildings continue from the id after the last venue.
            building.index = id; // We're still targeting the venue id iterator
            id++;

            final ArrayList<MITextProperty> names = new ArrayList<>();
            names.add(new MITextProperty(currentLanguage, "name", buildingName));

            final EnumSet<MILocationStatus> status = EnumSet.of(MILocationStatus.ACTIVE);
            final MIGroup buildingGroup = new MIGroup(building.index, aliases, names, status);
            groups.add(buildingGroup);
        }

        if (terminated.get()) {
            return;
        }

        final int categorySize = categories.size();
        for (int i = 0; i < categorySize; i++) {
            final MPCategory cat = categories.get(i);
            final String catId = cat.getKey();
            final String catName = cat.getValue();
            if (catName == null) {
                throw new QuadaRixException("Category value is null, when it shouldn't be! Please report this issue to MapsPeople");
            }

            // Only the category value is checked for null; the key is stored as it is, and
            // categories are left out of indexedAdminIds.
            administrativeIdsByIndex.put(id, catId);
            cat.index = id++;

            final ArrayList<MITextProperty> names = new ArrayList<>();
            names.add(new MITextProperty(currentLanguage, "name", catName));

            final EnumSet<MILocationStatus> status = EnumSet.of(MILocationStatus.ACTIVE);
            // Category groups carry no aliases.
            final MIGroup categoryGroup = new MIGroup(cat.index, new ArrayList<>(0), names, status);
            groups.add(categoryGroup);
        }

        if (terminated.get()) {
            return;
        }

        // Handed over only after all three phases finish without termination.
        locationService.setGroups(groups);
    }

    private static void addLocationValue(List<MPLocation> buffer, Entry item) {
        // Entries in the tree always hold MPLocation values, so the cast matches what the tree
        // stores.
        buffer.add((MPLocation) item.value());
    }

    // Loads or waits for the QuadaRix location source and reports the result to the listener
    final void syncLiveSource(boolean loadNow, OnResultReadyListener listener) {
        // With no sources, the listener is never called.
        if (!sources.isEmpty()) {

            MPQuadaRixLocationSource miSource = null;
            for (MPLocationSource source : sources) {
                // If several QuadaRix sources are present, the last one in the list is used.
                if (source instanceof MPQuadaRixLocationSource) {
                    miSource = (MPQuadaRixLocationSource) source;
                }
            }

            boolean sourceAvailable = false;
            // With loadNow false there is no status check and no status listener, so the only
            // report is the success for a missing QuadaRix source.
            if (loadNow && miSource != null) {
                // INITIALISING and NOT_INITIALIZED match no case and fall through to the waiting
                // branch below.
                switch (miSource.getStatus()) {
                    case UNAVAILABLE:
                        listener.onResultReady(new MIError(MIErrorEnum.DATALOADER_LOCATIONS_NETWORK_ERROR));
                        break;
                    case AVAILABLE:
                        sourceAvailable = true;
                        miSource.loadLocations(listener);
                        break;
                }

                // Only add the internal source change listener if we're sure we're not ready
                // if we made it this far, it means that the source, isn't available yet, and we must wait
                if (!sourceAvailable) {
                    final MPQuadaRixLocationSource finalMiSource = miSource;
                    // Attached whenever the source was not AVAILABLE at this moment;
                    // onLiveStatusChanged reports the result and then detaches it.
                    miSource.setInternalOnStatusChangeListener((status, sortOrder) -> onLiveStatusChanged(finalMiSource, listener, status, sortOrder));
                }
            }

            // if the miSource was null, then update the listener and jump out
            if (miSource == null) {
                // Without a QuadaRix source there is nothing to wait for, so success is
                // reported at once.
                listener.onResultReady(null);
            }
        }
    }

    LocationDataManager() {
        // Init location service if MICommon has been loaded
        if (NativeLibraryLoader.isLoaded("micommon")) {
            // Without the native library, locationService, combinedSource and sourceObserver stay
            // null.
            locationService = MICommonFactory.create();

            initCombinedSource();

            initSourceObserver();
        }
    }
}
