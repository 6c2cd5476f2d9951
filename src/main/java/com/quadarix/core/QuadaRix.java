package com.quadarix.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.quadarix.core.errors.MIError;
import com.quadarix.core.errors.MIErrorEnum;
import com.quadarix.core.errors.QuadaRixException;
import com.quadarix.core.models.MPGeoCodeResult;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPMapStyle;
import com.quadarix.livedata.LiveDataManager;

import java.lang.ref.WeakReference;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The only instance comes from getInstance; onApplicationTerminate and destroy clear it, so the
 * next getInstance call builds a new object that starts in STATE_NOT_INITIALIZED.
 */
public final class QuadaRix {

    public interface OnAPIKeyErrorListener {
        void onAPIKeyError();
    }

    private static final String TAG = "QuadaRix";

    /**
     * The numeric order of the states matters: isStarted treats any value above 0 as started and
     * onStateForSources treats any value at or above STATE_INITIALIZED as far enough along, so a
     * new state must be placed with that ordering in mind.
     */
    private static final int STATE_DATA_SYNCHRONIZATION_ERROR = -1;
    private static final int STATE_NOT_INITIALIZED = 0;
    private static final int STATE_INITIALIZING = 1;
    private static final int STATE_INITIALIZING_DATA = 2;
    private static final int STATE_SYNC_REQUESTED = 3;
    private static final int STATE_INITIALIZED = 4;
    private static final int STATE_USER_ROLES_CHANGING = 5;
    private static final int STATE_DATA_SYNCHRONIZING = 6;
    private static final int STATE_READY = 7;

    /**
     * Set by applyLocationSources while the SDK is still initializing and removed from
     * stateListeners by onStateForSources once a state change fires it.
     */
    static StateListener pendingStateListener;
    private static String apiKey;
    /**
     * One-shot listener run and cleared on the next transition to STATE_READY, before the general
     * ready listeners; applyUserRoles puts a callback here to reapply roles after a running
     * synchronization.
     */
    private static OnQuadaRixReadyListener pendingReadyListener;
    static String authToken;
    static final String apiKeyErrorMessage = TAG + " Error: QuadaRix API Key hasn't been set!";
    /**
     * Guards the read, compare and write of state in setState so two threads cannot both see the
     * same old state and notify twice.
     */
    private static final Object stateLock = new Object();
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    static volatile QuadaRix instance = null;
    /**
     * Errors recorded by the loader steps of the current synchronization round; continueLoading
     * replaces it, reloadFailedData drains and refills it, and onDataLoaded decides from its
     * emptiness whether to retry.
     */
    static List<MIError> errors;
    /**
     * Synchronized list, but iteration in notifyQuadaRixReady and the remove-then-add in
     * addOnQuadaRixReadyListener also lock it explicitly so the compound steps stay atomic.
     */
    private static final List<OnQuadaRixReadyListener> readyListeners;
    /**
     * A load request parked while destroy() is running; destroy runs it after teardown finishes.
     */
    private static Runnable pendingLoad;
    private static boolean destroying;

    private DataLoader<MPDataSet> dataSetLoader;
    private MPPositionProvider positionProvider;
    private List<OnSyncDataReadyListener> syncListeners;
    private List<OnPositionUpdateListener> positionListeners;
    private List<LocationDataListener> locationDataListeners;
    private List<MPLocationSourceOnStatusChangedListener> statusListeners;
    private List<MapControl> mapControls;
    private DisplayRuleResolver displayRules;
    private MPImageProvider imageManager;
    /**
     * Set when the data-set loader reports back; getDataSet only logs a warning while it is false
     * and still performs the lookup.
     */
    private boolean dataReady;
    private AppComponentCallbacks componentCallbacks;
    /**
     * Once true, handleCacheSync will not start another continueLoading round for a cache sync
     * event.
     */
    private boolean contentSynced;
    DisplayScale displayDensity;
    List<StateListener> stateListeners;
    MPDataSetCache dataSetCache;
    /**
     * Listener of a synchronizeContent request queued during initialization; onStateChanged hands
     * it to continueSynchronizeContent when the state reaches STATE_INITIALIZED.
     */
    OnSyncDataReadyListener pendingSyncListener;
    /**
     * Notified with a null error by notifySyncReady as soon as a round loads without step errors,
     * then cleared.
     */
    OnSyncDataReadyListener readySyncListener;
    MPQuery defaultQuery;
    MPLocationsObserver locationsObserver;
    /**
     * Consumed at most once by the observer's onStatusChanged; attachLocationSources overwrites
     * it, so only the most recent attach hears the first final status.
     */
    private volatile OnResultReadyListener sourcesReadyListener;
    private WeakReference<Context> contextRef;
    private HashMap<String, MPDataSet> dataSets;
    private DataLoader<MPAppConfig> appConfigLoader;
    private DataLoader<MPSolution> solutionLoader;
    private DataLoader<MPVenueCollection> venuesLoader;
    private DataLoader<MPBuildingCollection> buildingsLoader;
    private DataLoader<MPCategoryCollection> categoriesLoader;
    private DataLoader<MPUserRoleCollection> userRolesLoader;
    private DataLoader<GraphCollection> graphLoader;
    private DataLoader<DerivedGeometryProvider> wallsLoader;
    private DataLoader<DerivedGeometryProvider> extrusionLoader;
    private DataLoader<DerivedGeometryProvider> floorplanLoader;
    private DataLoader<RouteLayerSet> directionsLoader;
    /**
     * Bit 512 marks termination and makes the cached getters return null, bit 128 records that a
     * position provider is set, bits 1 and 2 record the kinds of attached sources and bit 64 is
     * cleared at the start of each continued synchronization.
     */
    private final FlagSet flags;
    private LocationDataManager locationService;
    /**
     * Set by the pre-change language listener; while true, synchronizeContentInternal defers new
     * requests into pendingResult until onLanguageChanged finishes.
     */
    boolean syncPending;
    /**
     * Callback run by notifyPendingResult after the language change's own synchronization, which
     * re-issues a deferred synchronizeContent request.
     */
    OnResultReadyListener pendingResult;
    private final PreChangeListener languageListener;
    /**
     * Volatile so the static query methods can read it without the lock; every write goes through
     * setState except the direct reset in onApplicationTerminate.
     */
    private volatile int state;
    private final PostChangeListener configListener;
    private StateListener stateListener;

    static {
        // The native library is loaded in the static initializer so it is present before any
        // instance or static method touches native code.
        NativeLibraryLoader.loadNativeLibrary();
        errors = new ArrayList<>();
        readyListeners = Collections.synchronizedList( new ArrayList<>() );
        pendingLoad = null;
        destroying = false;
    }

    private QuadaRix() {
        new ReentrantLock( true );
        flags = new FlagSet();
        locationService = new LocationDataManager();
        syncPending = false;
        pendingResult = null;
        // Registered with LanguageManager as the pre-change listener in onInitialSolutionLoaded;
        // it only raises syncPending.
        languageListener = this::markSyncPending;
        state = STATE_NOT_INITIALIZED;
        // Registered as the language change listener; onLanguageChanged receives the new language
        // first and the previous one second.
        configListener = this::onLanguageChanged;
        // Added to stateListeners only when a synchronizeContent request is queued during
        // initialization; clearStateListeners nulls it.
        stateListener = this::onStateChanged;
    }

    /**
     * Calls getInstance, so it can create an instance; returns null before load has stored a
     * context or after the context has been collected.
     */
    static Context getContext() {
        WeakReference<Context> ref = getInstance().contextRef;
        if( ref != null ) {
            return ref.get();
        }
        return null;
    }

    /**
     * Lazy creation with double-checked locking on the class object; the second null check stops
     * two racing threads from each building an instance.
     */
    static QuadaRix getInstance() {
        if( instance == null ) {
            synchronized( QuadaRix.class ) {
                if( instance == null ) {
                    instance = new QuadaRix();
                }
            }
        }
        return instance;
    }

    static Context getContextOrNull() {
        WeakReference<Context> ref = getInstance().contextRef;
        if( ref != null ) {
            return ref.get();
        }
        return null;
    }

    static boolean hasSynchronizationFailed() {
        return getInstance().state == STATE_DATA_SYNCHRONIZATION_ERROR;
    }

    static boolean isStarted() {
        return getInstance().state > STATE_NOT_INITIALIZED;
    }

    /**
     * True only while a synchronizeContent request waits for initialization to reach
     * STATE_INITIALIZED.
     */
    static boolean isSynchronizationQueued() {
        if( !Preconditions.requireReady() ) {
            return false;
        }
        return getInstance().state == STATE_SYNC_REQUESTED;
    }

    static boolean isSynchronizingContent() {
        if( !Preconditions.ensureReady( QuadaRix::logSyncingNotInit ) ) {
            return false;
        }
        return getInstance().state == STATE_DATA_SYNCHRONIZING;
    }

    /**
     * True once the SDK has left the initialization states.
     */
    static boolean hasSynchronizeContentBeenCalled() {
        if( !Preconditions.ensureReady( QuadaRix::logSyncCalledNotInit ) ) {
            return false;
        }
        int state = getInstance().state;
        // Only STATE_USER_ROLES_CHANGING, STATE_DATA_SYNCHRONIZING and STATE_READY pass; for
        // example state 6 gives true, while state 3 (a request still queued) gives false.
        return state != STATE_DATA_SYNCHRONIZATION_ERROR && state != STATE_NOT_INITIALIZED
                && state != STATE_INITIALIZING && state != STATE_INITIALIZING_DATA
                && state != STATE_SYNC_REQUESTED && state != STATE_INITIALIZED;
    }

    /**
     * Reports online (true) when the precondition check fails, so callers such as applyUserRoles
     * are not stopped by the offline branch before initialization.
     */
    static boolean isOnline() {
        if( !Preconditions.ensureReady( QuadaRix::logOnlineNotInit ) ) {
            return true;
        }
        return ConnectivityChecker.isOnline( null );
    }

    static String getApiKeyOrEmpty() {
        String key = apiKey;
        return key == null ? "" : key;
    }

    /**
     * Each of these helpers is passed to Preconditions.ensureReady by the query method named in
     * its message, so a failed check logs which public call was made too early.
     */
    private static void logOfflineCheckNotInit() {
        MPDebugLog.LogW( TAG, "checkOfflineDataAvailability: QuadaRix not initialized" );
    }

    private static void logSyncCalledNotInit() {
        MPDebugLog.LogW( TAG, "hasSynchronizeContentBeenCalled: QuadaRix not initialized" );
    }

    private static void logApiKeyValidNotInit() {
        MPDebugLog.LogW( TAG, "isAPIKeyValid: QuadaRix not initialized" );
    }

    private static void logInitNotInit() {
        MPDebugLog.LogW( TAG, "isInitialized: QuadaRix not initialized" );
    }

    private static void logDownloadNotInit() {
        MPDebugLog.LogW( TAG, "isAllowedToDownloadData: QuadaRix not initialized" );
    }

    private static void logOnlineNotInit() {
        MPDebugLog.LogW( TAG, "isOnline: QuadaRix not initialized" );
    }

    private static void logReadyNotInit() {
        MPDebugLog.LogW( TAG, "isReady: QuadaRix not initialized" );
    }

    private static void logSyncingNotInit() {
        MPDebugLog.LogW( TAG, "isSynchronizingContent: QuadaRix not initialized" );
    }

    private static void logPositionNotInit() {
        MPDebugLog.LogW( TAG, "setPositionProvider: QuadaRix not initialized" );
    }

    /**
     * Runs on a pool thread started by applyUserRoles while the state is
     * STATE_USER_ROLES_CHANGING. Deselection is posted to the main looper. If the live source is
     * an MPQuadaRixLocationSource whose updateUserRoles returns true, the state is left unchanged
     * here. Otherwise, and for any other source type, the state moves to STATE_READY without
     * notifying state listeners, though setState still fires the ready listeners.
     */
    private static void deselectOnReady() {
        MapControl mapControl = getInstance().getFirstMapControl();
        if( mapControl != null ) {
            ThreadPools.postMainLooper( () -> mapControl.deSelectLocation() );
        }
        MPLocationSource liveSource = getInstance().locationService.getOrCreateLiveSource();
        boolean updated = true;
        if( liveSource instanceof MPQuadaRixLocationSource ) {
            updated = !((MPQuadaRixLocationSource) liveSource).updateUserRoles();
        }
        if( updated ) {
            getInstance().setState( STATE_READY, null, false );
        }
    }

    synchronized void clearStateListeners() {
        stateListeners = null;
        stateListener = null;
    }

    /**
     * removeMapControl nulls the list when it empties, which keeps get(0) from meeting an empty
     * list on the paths shown.
     */
    MapControl getFirstMapControl() {
        List<MapControl> controls = mapControls;
        if( controls != null ) {
            return controls.get( 0 );
        }
        return null;
    }

    /**
     * A new WeakReference is made on each call; it refers to whichever resolver is current at that
     * moment.
     */
    WeakReference<DisplayRuleResolver> getDisplayRulesRef() {
        return new WeakReference<>( displayRules );
    }

    LocationDataManager getLocationService() {
        return locationService;
    }

    AppComponentCallbacks getComponentCallbacks() {
        return componentCallbacks;
    }

    int getState() {
        return state;
    }

    /**
     * Synchronized to pair with the monitor-guarded set of bit 512 in onApplicationTerminate.
     */
    synchronized boolean isTerminating() {
        return flags.isSet( 512 );
    }

    /**
     * Like the other cached getters, returns null while terminating or before the matching load
     * method has created the loader, and otherwise whatever the loader currently holds.
     */
    MPBuildingCollection getBuildingsCached() {
        if( !isTerminating() ) {
            DataLoader<MPBuildingCollection> loader = buildingsLoader;
            if( loader != null ) {
                return loader.getData();
            }
        }
        return null;
    }

    DerivedGeometryProvider getExtrusionsCached() {
        if( !isTerminating() ) {
            DataLoader<DerivedGeometryProvider> loader = extrusionLoader;
            if( loader != null ) {
                return loader.getData();
            }
        }
        return null;
    }

    DerivedGeometryProvider getFloorplanCached() {
        if( !isTerminating() ) {
            DataLoader<DerivedGeometryProvider> loader = floorplanLoader;
            if( loader != null ) {
                return loader.getData();
            }
        }
        return null;
    }

    DerivedGeometryProvider getWallsCached() {
        if( !isTerminating() ) {
            DataLoader<DerivedGeometryProvider> loader = wallsLoader;
            if( loader != null ) {
                return loader.getData();
            }
        }
        return null;
    }

    GraphCollection getGraphCached() {
        if( !isTerminating() ) {
            DataLoader<GraphCollection> loader = graphLoader;
            if( loader != null ) {
                return loader.getData();
            }
        }
        return null;
    }

    /**
     * Synchronized on the instance so the read does not interleave with the observer's listener
     * dispatch, which uses the same monitor.
     */
    synchronized List<MPLocation> getLocationsCached() {
        LocationDataManager service = locationService;
        return service != null ? service.getAllLocations() : Collections.emptyList();
    }

    MPSolution getSolutionCached() {
        if( !isTerminating() ) {
            DataLoader<MPSolution> loader = solutionLoader;
            if( loader != null ) {
                return loader.getData();
            }
        }
        return null;
    }

    /**
     * Unlike its siblings, this getter logs an error on the null path, giving the termination flag
     * and whether the loader exists.
     */
    MPVenueCollection getVenuesCached() {
        if( !isTerminating() ) {
            DataLoader<MPVenueCollection> loader = venuesLoader;
            if( loader != null ) {
                return loader.getData();
            }
        }
        MPDebugLog.LogE( TAG, "Trying to get VenueCollection when: isTerminating(): " + isTerminating()
                + " and mVenueLoader null: " + (venuesLoader == null) );
        return null;
    }

    /**
     * Each list is cleared before its field is nulled, so any other holder of the same list object
     * also sees it empty; state and status listeners are not touched.
     */
    private void clearListeners() {
        List<OnSyncDataReadyListener> syncList = syncListeners;
        if( syncList != null ) {
            syncList.clear();
            syncListeners = null;
        }
        List<LocationDataListener> dataList = locationDataListeners;
        if( dataList != null ) {
            dataList.clear();
            locationDataListeners = null;
        }
        List<OnPositionUpdateListener> positionList = positionListeners;
        if( positionList != null ) {
            positionList.clear();
            positionListeners = null;
        }
    }

    /**
     * A missing location service throws in developer mode and otherwise yields an empty list. The
     * filter ignores the searchable status, so non-searchable locations are returned as well;
     * geocode passes Integer.MAX_VALUE as the floor.
     */
    List<MPLocation> findLocationsInRect( MPMapExtend extent, int floor ) {
        if( locationService == null ) {
            if( MPDebugLog.isDeveloperMode() ) {
                throw new QuadaRixException( MPDebugLog.sGeneralTag
                        + "QuadaRix.getLocationsOverlappingRect() - locationService hasn't been setup yet" );
            }
            return new ArrayList<>( 0 );
        }
        MPFilter extentFilter = new MPFilter.Builder()
                .setMapExtend( extent )
                .setFloorIndex( floor )
                .setIgnoreLocationSearchableStatus( true )
                .build();
        return locationService.findLocations( defaultQuery, extentFilter );
    }

    /**
     * Loaders are created on first use and reused, so the API key captured here stays until
     * onApplicationTerminate nulls the loader; only the error is forwarded, and the data is read
     * later through getSolutionCached.
     */
    void loadSolution( OnResultReadyListener readyListener ) {
        if( solutionLoader == null ) {
            solutionLoader = new SolutionLoader( contextRef, getAPIKey() );
        }
        solutionLoader.load( ( data, error ) -> readyListener.onResultReady( error ) );
    }

    void loadAppConfig( OnResultReadyListener readyListener ) {
        if( appConfigLoader == null ) {
            appConfigLoader = new AppConfigLoader( contextRef, getAPIKey(), getLanguage() );
        }
        appConfigLoader.load( ( data, error ) -> readyListener.onResultReady( error ) );
    }

    void loadBuildings( OnResultReadyListener readyListener ) {
        if( buildingsLoader == null ) {
            buildingsLoader = new ViewDataSource( contextRef, getAPIKey(), getLanguage() );
        }
        buildingsLoader.load( ( data, error ) -> readyListener.onResultReady( error ) );
    }

    void loadCategories( OnResultReadyListener readyListener ) {
        if( categoriesLoader == null ) {
            categoriesLoader = new CategoryLoader( contextRef, getAPIKey(), getLanguage() );
        }
        categoriesLoader.load( ( data, error ) -> readyListener.onResultReady( error ) );
    }

    /**
     * The result goes through onDataSetLoaded, which stores the data set under the API key before
     * the listener is called.
     */
    private void loadDataSet( OnResultReadyListener readyListener ) {
        if( dataSetLoader == null ) {
            dataSetLoader = new DataSetRequest( contextRef, getAPIKey(), null );
        }
        dataSetLoader.load( ( data, error ) -> onDataSetLoaded( readyListener, data, error ) );
    }

    /**
     * With no cache (setupDataSet had no context) the listener gets an error at once, which counts
     * down the latch in onSolutionLoaded and is recorded as a failed step.
     */
    void loadDataSetCache( OnResultReadyListener readyListener ) {
        MPDataSetCache cache = dataSetCache;
        if( cache != null ) {
            cache.getExecutor().run( null, () -> loadCacheIfReady( readyListener ) );
        } else {
            readyListener.onResultReady( new MIError( MIErrorEnum.UNKNOWN_ERROR, "Current dataset cache was unexpected null!" ) );
        }
    }

    // Keeps rescheduling itself while the dataset cache is still synchronizing
    private void loadCacheIfReady( OnResultReadyListener readyListener ) {
        if( dataSetCache.isSynchronizing() ) {
            // Rather than blocking, the check is scheduled again on the cache's executor each
            // time, and the listener gets null only after synchronization has ended.
            loadDataSetCache( readyListener );
        } else {
            readyListener.onResultReady( null );
        }
    }

    /**
     * The loader is created even when the feature is off; without a solution, or when the solution
     * flag is not TRUE, the listener gets null at once so the latch in onSolutionLoaded still
     * counts down.
     */
    void loadExtrusions( OnResultReadyListener readyListener ) {
        if( extrusionLoader == null ) {
            extrusionLoader = new LocalizedListLoader( contextRef, "extrusion", getAPIKey() );
        }
        if( getSolution() != null && Boolean.TRUE.equals( getSolution().is3DExtrusionsEnabled() ) ) {
            extrusionLoader.load( ( data, error ) -> readyListener.onResultReady( error ) );
        } else {
            readyListener.onResultReady( null );
        }
    }

    /**
     * Same pattern as loadExtrusions, gated on the solution's 2D walls flag.
     */
    void loadFloorplanData( OnResultReadyListener readyListener ) {
        if( floorplanLoader == null ) {
            floorplanLoader = new LocalizedListLoader( contextRef, "floorplan", getAPIKey() );
        }
        if( getSolution() != null && Boolean.TRUE.equals( getSolution().is2DWallsEnabled() ) ) {
            floorplanLoader.load( ( data, error ) -> readyListener.onResultReady( error ) );
        } else {
            readyListener.onResultReady( null );
        }
    }

    /**
     * Same pattern as loadExtrusions, gated on the solution's 3D walls flag.
     */
    void loadWalls( OnResultReadyListener readyListener ) {
        if( wallsLoader == null ) {
            wallsLoader = new LocalizedListLoader( contextRef, "wall", getAPIKey() );
        }
        if( getSolution() != null && Boolean.TRUE.equals( getSolution().is3DWallsEnabled() ) ) {
            wallsLoader.load( ( data, error ) -> readyListener.onResultReady( error ) );
        } else {
            readyListener.onResultReady( null );
        }
    }

    /**
     * Completion goes through onGraphLoaded, which installs the graph in MPDirectionsService
     * before reporting.
     */
    void loadGraph( OnResultReadyListener readyListener ) {
        if( graphLoader == null ) {
            graphLoader = new PolygonTileLoader( contextRef, getAPIKey(), getLanguage() );
        }
        graphLoader.load( ( data, error ) -> onGraphLoaded( readyListener, data, error ) );
    }

    /**
     * Does nothing when the context has been collected or the SDK is terminating. Without sources
     * yet, the default source set is attached. With sources, the live source is synchronized on the
     * location thread.
     */
    void loadLocations( OnResultReadyListener readyListener ) {
        // When the context is gone or termination has begun, the listener is never called, which
        // ends the onDataLoaded chain for this round. Both success paths deliver on the main
        // thread through notifyIfActive, which drops results that arrive after termination began.
        if( getContextOrNull() != null && !isTerminating() ) {
            if( locationService == null ) {
                locationService = getInstance().locationService;
            }
            LocationDataManager service = locationService;
            if( service != null ) {
                if( !service.hasSources() ) {
                    attachLocationSources( null,
                            error -> ThreadPools.postMain( () -> notifyIfActive( readyListener, error ) ) );
                } else {
                    ThreadPools.postLocation( () -> service.syncLiveSource( true,
                            error -> ThreadPools.postMain( () -> notifyIfActive( readyListener, error ) ) ) );
                }
            } else {
                ThreadPools.postMain( () -> readyListener.onResultReady( new MIError( 1040 ) ) );
            }
        }
    }

    /**
     * Completion goes through onDirectionsLoaded, which installs the route layer set in
     * MPDirectionsService before reporting.
     */
    void loadDirections( OnResultReadyListener readyListener ) {
        if( directionsLoader == null ) {
            directionsLoader = new RouteLayerLoader( contextRef, getAPIKey(), getLanguage() );
        }
        directionsLoader.load( ( data, error ) -> onDirectionsLoaded( readyListener, data, error ) );
    }

    void loadUserRoles( OnResultReadyListener readyListener ) {
        if( userRolesLoader == null ) {
            userRolesLoader = new UserRoleLoader( contextRef, getAPIKey(), getLanguage() );
        }
        userRolesLoader.load( ( data, error ) -> readyListener.onResultReady( error ) );
    }

    void loadVenues( OnResultReadyListener readyListener ) {
        if( venuesLoader == null ) {
            venuesLoader = new VenueCollectionCache( contextRef, getAPIKey(), getLanguage() );
        }
        venuesLoader.load( ( data, error ) -> readyListener.onResultReady( error ) );
    }

    /**
     * Called from setState while stateLock is held. The listener list is copied first, because a
     * listener such as the one in applyLocationSources removes itself from stateListeners while
     * being notified. Map controls are only logged here.
     */
    private void notifyStateChanged( int newState, int oldState ) {
        if( stateListeners != null ) {
            ArrayList<StateListener> listenersCopy = new ArrayList<>( stateListeners );
            int size = listenersCopy.size();
            for( int i = 0; i < size; i++ ) {
                StateListener listener = listenersCopy.get( i );
                if( listener != null ) {
                    listener.onStateChanged( newState, oldState );
                }
            }
        }
        List<MapControl> controls = mapControls;
        if( controls != null ) {
            for( MapControl mapControl : controls ) {
                if( mapControl != null ) {
                    MPDebugLog.LogI( "MapControl", "onQuadaRixStateChanged() - "
                            + StateNames.nameOf( oldState ) + " -> " + StateNames.nameOf( newState ) );
                }
            }
        }
    }

    private void notifyIfActive( OnResultReadyListener readyListener, MIError error ) {
        if( isTerminating() ) {
            return;
        }
        readyListener.onResultReady( error );
    }

    private void notifyPendingResult( MIError error ) {
        OnResultReadyListener listener = pendingResult;
        if( listener != null ) {
            listener.onResultReady( error );
        }
    }

    /**
     * recordStep counts the latch down before the log configuration is read, so the thread waiting
     * in onSolutionLoaded may resume before analytics has been configured.
     */
    private void onAppConfigStepDone( CountDownLatch latch, MIError error ) {
        recordStep( latch, error, errors );
        if( error == null ) {
            DataLoader<MPAppConfig> loader = appConfigLoader;
            if( loader != null ) {
                MPAppConfig config = loader.getData();
                if( config != null ) {
                    LogConfig logConfig = config.getLogConfig();
                    Analytics.getInstance().configure( logConfig );
                }
            }
        }
    }

    /**
     * Only loaders that have been created are cleared; null fields are skipped, and the loaders
     * themselves stay in place for the next load.
     */
    void clearCaches() {
        LocationDataManager service = locationService;
        if( service != null ) {
            service.clearCache();
        }
        if( solutionLoader != null ) {
            solutionLoader.clearCache();
        }
        if( appConfigLoader != null ) {
            appConfigLoader.clearCache();
        }
        if( venuesLoader != null ) {
            venuesLoader.clearCache();
        }
        if( buildingsLoader != null ) {
            buildingsLoader.clearCache();
        }
        if( categoriesLoader != null ) {
            categoriesLoader.clearCache();
        }
        if( graphLoader != null ) {
            graphLoader.clearCache();
        }
        if( directionsLoader != null ) {
            directionsLoader.clearCache();
        }
        if( userRolesLoader != null ) {
            userRolesLoader.clearCache();
        }
    }

    /**
     * Reached only through setState with notify true, after synchronizeContentInternal queued a
     * request; it continues the queued synchronization with the stored listener once
     * initialization completes.
     */
    private void onStateChanged( int newState, int oldState ) {
        if( newState == STATE_INITIALIZED ) {
            continueSynchronizeContent( newState, pendingSyncListener );
        }
    }

    /**
     * Acts only for cache state value 2, only for the cache whose id matches the current data set
     * cache, and only while contentSynced is false; setting the flag first keeps a repeated event
     * from starting a second round.
     */
    private void handleCacheSync( int cacheState, MPDataSetCache cache ) {
        if( cacheState == 2 && dataSetCache != null && cache.getDataSetId().equals( dataSetCache.getDataSetId() ) && !contentSynced ) {
            contentSynced = true;
            continueLoading( null );
        }
    }

    /**
     * The earlier step errors are copied so appending the location and display rule errors does
     * not touch the shared errors list. A new resolver is built each round; without a solution,
     * error 1035 is added and the round finishes without display rules.
     */
    private void onLocationsLoaded( List<MIError> previousErrors, MIError error ) {
        ArrayList<MIError> stepErrors = new ArrayList<>( previousErrors );
        if( error != null ) {
            stepErrors.add( error );
        }
        displayRules = new DisplayRuleResolver();
        MPSolution solution = getSolution();
        if( solution != null ) {
            displayRules.loadFromSolution( solution, ruleError -> onDisplayRulesLoaded( stepErrors, ruleError ) );
        } else {
            stepErrors.add( new MIError( 1035 ) );
            finishSynchronization( stepErrors );
        }
    }

    private void onDisplayRulesLoaded( List<MIError> stepErrors, MIError error ) {
        if( error != null ) {
            stepErrors.add( error );
        }
        finishSynchronization( stepErrors );
    }

    /**
     * A fresh errors list is made for this round, and onSolutionLoaded is given a null venue
     * whatever is passed in. Termination stops the round before the state changes.
     */
    void continueLoading( MPVenue venue ) {
        if( isTerminating() ) {
            return;
        }
        setState( STATE_DATA_SYNCHRONIZING, null, false );
        errors = new ArrayList<>( 2 );
        loadSolution( error -> onSolutionLoaded( (MPVenue) null, error ) );
    }

    /**
     * The listener is registered first so finishSynchronization reaches it. Deselection is posted
     * to the main looper but the renderer reset runs on the calling thread. The loading is posted
     * to the IO pool because onSolutionLoaded blocks on a latch.
     */
    private void continueSynchronizeContent( int currentState, OnSyncDataReadyListener listener ) {
        MPDebugLog.LogI( TAG, "continueSynchronizeContent() state:" + currentState );
        if( listener != null ) {
            addSyncListener( listener );
        }
        flags.clear( 64 );
        MapControl mapControl = getInstance().getFirstMapControl();
        if( mapControl != null ) {
            ThreadPools.postMainLooper( () -> mapControl.deSelectLocation() );
            mapControl.getLocationRenderer().reset();
        }
        ThreadPools.postIO( this::finishContinueSynchronizeContent );
    }

    private void finishContinueSynchronizeContent() {
        continueLoading( (MPVenue) null );
        // Set after continueLoading returns, so a cache sync event arriving later does not start
        // another round through handleCacheSync.
        contentSynced = true;
        MPDebugLog.LogI( TAG, "continueSynchronizeContent() done" );
    }

    boolean addMapControl( MapControl mapControl ) {
        if( mapControls == null ) {
            mapControls = new ArrayList<>();
        }
        // ArrayList.add always returns true, so this method returns true and the same control can
        // be present more than once.
        if( !mapControls.add( mapControl ) ) {
            return false;
        }
        return true;
    }

    /**
     * Removes one occurrence; an emptied list is replaced by null so getFirstMapControl returns
     * null instead of reading an empty list.
     */
    void removeMapControl( MapControl mapControl ) {
        List<MapControl> controls = mapControls;
        if( controls == null ) {
            return;
        }
        controls.remove( mapControl );
        if( mapControls.isEmpty() ) {
            mapControls = null;
        }
    }

    void addPositionListener( OnPositionUpdateListener listener ) {
        if( positionListeners == null ) {
            positionListeners = new ArrayList<>();
        }
        // Removing before adding keeps a listener in the list once and moves it to the end;
        // updatePositionListeners then re-registers every listener and pushes the latest position
        // to each at once.
        positionListeners.remove( listener );
        positionListeners.add( listener );
        updatePositionListeners( true );
    }

    /**
     * The listener is detached from the current provider as well, so it stops receiving updates
     * even though the list no longer holds it.
     */
    void removePositionListener( OnPositionUpdateListener listener ) {
        List<OnPositionUpdateListener> listeners = positionListeners;
        if( listeners == null ) {
            return;
        }
        listeners.remove( listener );
        if( positionListeners.isEmpty() ) {
            positionListeners = null;
        }
        MPPositionProvider provider = positionProvider;
        if( provider != null ) {
            provider.removeOnPositionUpdateListener( listener );
        }
    }

    private void setStateWithError( int newState, MIError error ) {
        setState( newState, error, true );
    }

    /**
     * Setting the same state again does nothing at all. The notify flag only controls the state
     * listeners: ready listeners and the STATE_READY analytics event fire whenever READY is
     * entered.
     */
    private void setState( int newState, MIError error, boolean notify ) {
        synchronized( stateLock ) {
            int oldState = this.state;
            if( oldState != newState ) {
                this.state = newState;
                if( notify ) {
                    notifyStateChanged( newState, oldState );
                }
                if( newState == STATE_READY ) {
                    Analytics.getInstance().track( LogEvent.create( LogDomain.APP_LIFE_TIME, Event.SDK_LOADED ) );
                    OnQuadaRixReadyListener listener = pendingReadyListener;
                    if( listener != null ) {
                        listener.onQuadaRixReady( error );
                        pendingReadyListener = null;
                    }
                    notifyQuadaRixReady( error, true );
                } else if( newState == STATE_INITIALIZED && !ConnectivityChecker.isOnline( null )
                        || newState == STATE_INITIALIZED && (getFirstMapControl() == null || getFirstMapControl().isFilterActive()) ) {
                    continueSynchronizeContent( newState, (OnSyncDataReadyListener) null );
                }
            }
        }
    }

    /**
     * Runs on the IO pool. Nothing happens unless initialized, in which case the cache sync
     * listener is registered too.
     */
    private void setupSharedPreferences( Context context ) {
        if( !isInitialized() ) {
            return;
        }
        String sdkVersion = MPSDKVersion.getSDKVersion();
        int sdkVersionCode = MPSDKVersion.getSDKVersionCode();
        SharedPreferences settings = context.getSharedPreferences( "com.quadarix.core.SettingsSharedPreferences", Context.MODE_PRIVATE );
        String prevSdkVersion = settings.getString( "MISDKVersion", null );
        int prevSdkVersionCode = settings.getInt( "MISDKVersionCode", 0 );

        // Cached data from an older SDK version is discarded
        boolean clearCache = prevSdkVersion != null && prevSdkVersionCode != 0
                && !prevSdkVersion.contentEquals( sdkVersion )
                && sdkVersionCode > prevSdkVersionCode;

        if( clearCache ) {
            FileCache2.deleteDirectory( "" );
        }
        SdkVersionPrefs.saveSdkVersion( context, MPSDKVersion.getSDKVersion(), MPSDKVersion.getSDKVersionCode() );
        MPDataSetCacheManager.getInstance().addMPDataSetCacheSyncListener( this::onDataSetCacheSync );
    }

    /**
     * Runs on the main looper, posted by load. A repairable Play Services error is ignored and an
     * unavailable one only logged, so startup continues either way. Offline, the key is not
     * validated and setup starts at once; online, setup waits for onApiKeyValidated.
     */
    private static void initializeSdk( Context context, String APIKey ) {
        try {
            ProviderInstaller.installIfNeeded( context );
        } catch( GooglePlayServicesRepairableException e ) {
        } catch( GooglePlayServicesNotAvailableException e ) {
            Log.e( "SecurityException", "Google Play Services not available." );
        }
        MPDataSetCacheManager.initialize( context );
        if( !ConnectivityChecker.isOnline( context ) ) {
            getInstance().setupDataSet( context, APIKey, true );
        } else {
            MPApiKeyValidator.checkAPIKeyValidity( APIKey, error -> onApiKeyValidated( context, APIKey, error ) );
        }
    }

    /**
     * Runs on the main thread via notifySyncListeners; the size is taken once and the list is
     * cleared afterwards, so each listener hears one round only.
     */
    private void dispatchSyncReady( MIError error ) {
        int size = syncListeners.size();
        for( int i = 0; i < size; i++ ) {
            OnSyncDataReadyListener listener = syncListeners.get( i );
            if( listener != null ) {
                listener.onSyncReady( error );
            }
        }
        syncListeners.clear();
    }

    /**
     * Remove-then-add keeps each listener once; the observer iterates this list under the instance
     * monitor.
     */
    void addLocationDataListener( LocationDataListener listener ) {
        if( locationDataListeners == null ) {
            locationDataListeners = new ArrayList<>( 2 );
        }
        locationDataListeners.remove( listener );
        locationDataListeners.add( listener );
    }

    void removeLocationDataListener( LocationDataListener listener ) {
        List<LocationDataListener> listeners = locationDataListeners;
        if( listeners == null ) {
            return;
        }
        listeners.remove( listener );
        if( locationDataListeners.isEmpty() ) {
            locationDataListeners = null;
        }
    }

    private static void onApiKeyValidated( Context context, String APIKey, MIError error ) {
        // Stored for isAPIKeyValid. Only a rejected key is invalid; a server or network error tells
        // nothing about the key.
        context.getSharedPreferences( "com.quadarix.core.SettingsSharedPreferences", Context.MODE_PRIVATE ).edit()
                .putBoolean( "APIKeyValidity_" + APIKey, error == null || error.code != MIErrorEnum.INVALID_API_KEY.getCode() ).apply();
        // Setup goes ahead either after a successful validation or when a data set cache already
        // exists for the key, so a key with cached data still starts when validation fails.
        // Otherwise the ready listeners are told without being cleared, so they stay registered
        // for a later load.
        if( error == null || MPDataSetCacheManager.getInstance().getDataSetByID( APIKey ) != null ) {
            getInstance().setupDataSet( context, APIKey, true );
        } else {
            notifyQuadaRixReady( error, false );
            MPDebugLog.LogE( TAG, "Invalid QuadaRix API key" );
        }
    }

    /**
     * A null previous language, as on the first assignment, only logs to the map controls. A real
     * change points every created loader at the new language, refreshes the live source's user
     * roles, clears caches and starts a new synchronization.
     */
    private void onLanguageChanged( String newLanguage, String previousLanguage ) {
        if( previousLanguage != null && !previousLanguage.equals( newLanguage ) ) {
            LogEvent event = LogEvent.create( LogDomain.CONFIGURATION, Event.LANGUAGE_CHANGED ).addParameter( "language", newLanguage );
            Analytics.getInstance().track( event );
        }
        List<MapControl> controls = mapControls;
        if( controls != null ) {
            int size = controls.size();
            while( --size >= 0 ) {
                if( mapControls.get( size ) != null ) {
                    MPDebugLog.LogI( "MapControl", "onQuadaRixLanguageChanged() - " + previousLanguage + " -> " + newLanguage );
                }
            }
        }
        if( previousLanguage != null ) {
            LocationDataManager service = locationService;
            if( service != null ) {
                service.clearCache();
            }
            if( solutionLoader != null ) {
                solutionLoader.setLanguage( getLanguage() );
            }
            if( appConfigLoader != null ) {
                appConfigLoader.setLanguage( getLanguage() );
            }
            if( venuesLoader != null ) {
                venuesLoader.setLanguage( getLanguage() );
            }
            if( buildingsLoader != null ) {
                buildingsLoader.setLanguage( getLanguage() );
            }
            if( categoriesLoader != null ) {
                categoriesLoader.setLanguage( getLanguage() );
            }
            if( graphLoader != null ) {
                graphLoader.setLanguage( getLanguage() );
            }
            if( directionsLoader != null ) {
                directionsLoader.setLanguage( getLanguage() );
            }
            if( userRolesLoader != null ) {
                userRolesLoader.setLanguage( getLanguage() );
            }
            LocationDataManager sourceService = locationService;
            if( sourceService != null ) {
                MPLocationSource source = sourceService.getOrCreateLiveSource();
                if( source instanceof MPQuadaRixLocationSource ) {
                    ((MPQuadaRixLocationSource) source).updateUserRoles();
                }
            }
            clearCaches();
            // syncPending is lowered before synchronizeContent so this request is not deferred
            // itself; its result then runs pendingResult, which replays any request deferred
            // during the change.
            syncPending = false;
            synchronizeContent( error -> notifyPendingResult( error ) );
        }
    }

    private static void applyLocationSources( List<MPLocationSource> sources, OnResultReadyListener readyListener ) {
        // The calling thread is captured now so notifyResult later answers on the same kind of
        // thread. States from STATE_INITIALIZED upward apply the sources straight away.
        boolean fromMainThread = ThreadPools.isMainThread();
        int state = getInstance().state;
        boolean initializing = state == STATE_DATA_SYNCHRONIZATION_ERROR
                || state == STATE_NOT_INITIALIZED
                || state == STATE_INITIALIZING
                || state == STATE_INITIALIZING_DATA
                || state == STATE_SYNC_REQUESTED;
        if( initializing ) {
            // Sources are applied once initialization has progressed far enough
            pendingStateListener = new StateListener() {
                @Override
                public void onStateChanged( int newState, int oldState ) {
                    // The listener that fires is the one removed, even after a later request
                    pendingStateListener = this;
                    onStateForSources( fromMainThread, sources, readyListener, newState, oldState );
                }
            };
            getInstance().addStateListener( pendingStateListener );
        } else {
            getInstance().setLocationSourcesInternal( fromMainThread, sources, readyListener );
        }
    }

    /**
     * Requires load to have stored contextRef, which is dereferenced when registering component
     * callbacks. An existing data set cache for the key is reused; otherwise one with the BASIC
     * scope is added.
     */
    void setupDataSet( Context context, String APIKey, boolean reset ) {
        FileCache2.init( context );
        dataSets = new HashMap<>( 1 );
        defaultQuery = new MPQuery.Builder().build();
        new MPFilter.Builder()
                .setMapExtend( new MPMapExtend( new MPLatLng( 0.0, 0.0 ), new MPLatLng( 0.0, 0.0 ) ) )
                .setFloorIndex( 0 )
                .build();
        clearListeners();
        imageManager = new MPImageProvider();

        QuadaRix indoors = getInstance();
        Context appContext = getContext();
        boolean cachedBefore = false;
        if( appContext != null ) {
            MPDataSetCacheManager.initialize( appContext );
            MPDataSetCacheManager cacheManager = MPDataSetCacheManager.getInstance();
            MPDataSetCache cache = cacheManager.getDataSetByID( APIKey );
            cachedBefore = cache != null;
            if( cache != null ) {
                indoors.dataSetCache = cache;
            } else {
                indoors.dataSetCache = cacheManager.addDataSetWithCachingScope( APIKey, MPDataSetCacheScope.BASIC );
            }
        }

        // Version bookkeeping and the cache sync listener are set up on the IO pool while the rest
        // of setup continues here.
        ThreadPools.postIO( () -> setupSharedPreferences( context ) );
        displayDensity = new DisplayScale( context );
        componentCallbacks = new AppComponentCallbacks();
        contextRef.get().registerComponentCallbacks( componentCallbacks );

        OnResultReadyListener tracker = error -> onGatewayResolved( reset, error );
        // The state is announced before the gateway lookup, so a synchronizeContent call arriving
        // now is queued as STATE_SYNC_REQUESTED instead of loading early.
        setState( STATE_INITIALIZING_DATA, null, true );

        // A key that already had a cache, or an offline device, skips gateway resolution, and the
        // tracker is called at once with no error.
        if( ConnectivityChecker.isOnline( null ) && !cachedBefore ) {
            HttpClient2.resolveGateway( getAPIKey(), tracker );
        } else {
            MPDebugLog.LogI( TAG, "Device is offline - skipping gateway resolving" );
            tracker.onResultReady( null );
        }

        LiveDataManager.initialize( context, APIKey );
    }

    /**
     * Cache manager events are moved to the IO pool before handleCacheSync, which may start a full
     * loading round.
     */
    private void onDataSetCacheSync( MPDataSetCache cache, int cacheState ) {
        ThreadPools.postIO( () -> handleCacheSync( cacheState, cache ) );
    }

    /**
     * On success, bits 1 and 2 are rebuilt from scratch. Bit 1 is set for an
     * MPQuadaRixLocationSource or a null list, bit 2 for any other source. On error both bits
     * stay as they were.
     */
    private void onSourcesReady( List<MPLocationSource> sources, MIError error ) {
        if( error == null ) {
            flags.clear( 3 );
            if( sources != null ) {
                for( MPLocationSource source : sources ) {
                    if( source instanceof MPQuadaRixLocationSource ) {
                        flags.set( 1 );
                        continue;
                    }
                    flags.set( 2 );
                }
            } else {
                flags.set( 1 );
            }
        }
    }

    /**
     * Runs on the location thread. Integer.MAX_VALUE means any floor, both for the rectangle query
     * and for the floor checks. For example, a point on floor 2 inside a room on floor 1 skips the
     * room but still collects the enclosing building and venue, which are never filtered by floor;
     * other base types are ignored.
     */
    private static void geocode( MPPoint point, OnGeoCodeResultReadyListener geocodeResultReadyListener ) {
        MPMapExtend extent = new MPMapExtend( point.getLatLng(), point.getLatLng() );
        List<MPLocation> list = getInstance().findLocationsInRect( extent, Integer.MAX_VALUE );
        MPGeoCodeResult geoCodeResult = new MPGeoCodeResult();
        for( MPLocation location : list ) {
            if( location.getGeometry() != null && location.getGeometry().isInside( point.getLatLng() ) ) {
                List<MPLocation> target;
                switch( location.getBaseType() ) {
                    case AREA:
                        if( point.getFloorIndex() != Integer.MAX_VALUE
                                && point.getFloorIndex() != location.getFloorIndex() ) {
                            continue;
                        }
                        target = geoCodeResult.getAreas();
                        break;
                    case ROOM:
                        if( point.getFloorIndex() != Integer.MAX_VALUE
                                && point.getFloorIndex() != location.getFloorIndex() ) {
                            continue;
                        }
                        target = geoCodeResult.getRooms();
                        break;
                    case FLOOR:
                        if( point.getFloorIndex() != Integer.MAX_VALUE
                                && point.getFloorIndex() != location.getFloorIndex() ) {
                            continue;
                        }
                        target = geoCodeResult.getFloors();
                        break;
                    case BUILDING:
                        target = geoCodeResult.getBuildings();
                        break;
                    case VENUE:
                        target = geoCodeResult.getVenues();
                        break;
                    default:
                        continue;
                }
                target.add( location );
            }
        }
        geocodeResultReadyListener.onGeoCodeResultReady( geoCodeResult );
    }

    /**
     * Runs on the location thread via notifyLocationsAvailable; without a service only a warning
     * is logged.
     */
    private void rebuildGroups( List<MPVenue> venues, List<MPBuilding> buildings, List<MPCategory> categories ) {
        LocationDataManager service = locationService;
        if( service == null ) {
            Log.w( "MAPS:", "locationService is null" );
        } else {
            service.rebuildGroups( venues, buildings, categories );
        }
    }

    /**
     * Retries the loaders whose errors were recorded during the last synchronization.
     */
    void reloadFailedData( MPVenue venue ) {
        // The latch is sized to the failed steps, and codes with no loader count down at once. For
        // example, errors 1007 and 1022 give a latch of 2 and reload venues and the graph. The
        // thread blocks until every retry reports; an interrupt ends the wait early. onDataLoaded
        // then retries again if errors remain, for as long as the SDK stays initialized.
        CountDownLatch latch = new CountDownLatch( errors.size() );
        ArrayList<MIError> failed = new ArrayList<>( errors );
        errors.clear();
        // Longer connection and read timeouts are set for the retries and stay in effect
        // afterwards, since HttpClient2 keeps the options.
        setNetworkOptions( new MPNetworkOptions.Builder().setConnectionTimeout( 100000 ).setReadTimeout( 100000 ).build() );
        for( MIError error : failed ) {
            switch( error.code ) {
                case 1003:
                    loadAppConfig( e -> recordStep( latch, e, errors ) );
                    break;
                case 1007:
                    loadVenues( e -> recordStep( latch, e, errors ) );
                    break;
                case 1009:
                    loadBuildings( e -> recordStep( latch, e, errors ) );
                    break;
                case 1011:
                    loadCategories( e -> recordStep( latch, e, errors ) );
                    break;
                case 1022:
                    loadGraph( e -> recordStep( latch, e, errors ) );
                    break;
                case 1038:
                    loadUserRoles( e -> recordStep( latch, e, errors ) );
                    break;
                case 1041:
                    loadDirections( e -> recordStep( latch, e, errors ) );
                    break;
                case 1043:
                    loadFloorplanData( e -> recordStep( latch, e, errors ) );
                    break;
                case 1045:
                    loadWalls( e -> recordStep( latch, e, errors ) );
                    break;
                case 1046:
                    loadExtrusions( e -> recordStep( latch, e, errors ) );
                    break;
                default:
                    latch.countDown();
                    break;
            }
        }
        try {
            latch.await();
        } catch( InterruptedException e ) {
        }
        onDataLoaded( errors, venue );
    }

    /**
     * On failure all ready listeners are told and cleared. A 408 status returns to
     * STATE_INITIALIZED, which setState may turn into another synchronization attempt; any other
     * status moves to STATE_DATA_SYNCHRONIZATION_ERROR with error 10.
     */
    private void onSolutionLoaded( MPVenue venue, MIError error ) {
        if( error != null ) {
            notifyQuadaRixReady( error, true );
            int status = error.status;
            MIError stateError;
            int newState;
            if( status != 408 ) {
                stateError = new MIError( 10, status );
                newState = STATE_DATA_SYNCHRONIZATION_ERROR;
            } else {
                newState = STATE_INITIALIZED;
                stateError = null;
            }
            setState( newState, stateError, true );
            return;
        }
        LanguageManager.getInstance().applyPendingLanguage();
        // Eleven steps count this latch down: app config, venues, buildings, categories,
        // floorplan, extrusions, walls, user roles, graph, directions and the data set cache. The
        // data set load is not counted and only sets dataReady.
        CountDownLatch latch = new CountDownLatch( 11 );
        loadAppConfig( e -> onAppConfigStepDone( latch, e ) );
        loadVenues( e -> recordStep( latch, e, errors ) );
        loadBuildings( e -> recordStep( latch, e, errors ) );
        loadCategories( e -> recordStep( latch, e, errors ) );
        loadFloorplanData( e -> recordStep( latch, e, errors ) );
        loadExtrusions( e -> recordStep( latch, e, errors ) );
        loadWalls( e -> recordStep( latch, e, errors ) );
        loadUserRoles( e -> recordStep( latch, e, errors ) );
        loadGraph( e -> recordStep( latch, e, errors ) );
        loadDirections( e -> recordStep( latch, e, errors ) );
        loadDataSetCache( e -> recordStep( latch, e, errors ) );
        loadDataSet( e -> dataReady = true );
        try {
            // Blocks the calling thread, the IO pool when reached through
            // continueSynchronizeContent, until every counted step has reported; an interrupt
            // skips the wait and proceeds with the errors gathered so far.
            latch.await();
        } catch( InterruptedException e ) {
        }
        onDataLoaded( errors, venue );
    }

    /**
     * The gateway error is not acted on here; it is passed along and reported to ready listeners
     * only after the solution has loaded.
     */
    private void onGatewayResolved( boolean reset, MIError error ) {
        loadSolution( solutionError -> onInitialSolutionLoaded( reset, error, solutionError ) );
    }

    synchronized void addSyncListener( OnSyncDataReadyListener listener ) {
        if( syncListeners == null ) {
            syncListeners = new ArrayList<>( 2 );
        }
        syncListeners.remove( listener );
        syncListeners.add( listener );
    }

    /**
     * Listeners are called on the main thread, and dispatchSyncReady empties the list after
     * calling them.
     */
    synchronized void notifySyncListeners( MIError error ) {
        if( syncListeners != null ) {
            ThreadPools.postMain( () -> dispatchSyncReady( error ) );
        }
    }

    /**
     * A null data set means the loader served its cache: the cached set is stored only if the key
     * has no entry yet, while fresh data always replaces it. The key is the API key without a
     * language, matching getDataSet.
     */
    private void onDataSetLoaded( OnResultReadyListener readyListener, MPDataSet dataSet, MIError error ) {
        if( error == null ) {
            String key = resolveDataKeyNoLang();
            HashMap<String, MPDataSet> sets = dataSets;
            if( sets != null ) {
                if( dataSet == null ) {
                    if( sets.get( key ) == null ) {
                        dataSet = dataSetLoader.getData();
                        if( dataSet != null ) {
                            dataSets.put( key, dataSet );
                        }
                    }
                } else {
                    sets.put( key, dataSet );
                }
            }
        }
        if( readyListener != null ) {
            readyListener.onResultReady( error );
        }
    }

    private void onDirectionsLoaded( OnResultReadyListener readyListener, RouteLayerSet data, MIError error ) {
        if( error == null ) {
            // Null data is treated as a cache hit: fresh data always replaces the service's layer
            // set, while cached data is installed only when the service has none yet.
            boolean fromCache = data == null;
            if( data == null ) {
                data = directionsLoader.getData();
            }
            if( (!fromCache || !MPDirectionsService.hasLayerSet()) && data != null ) {
                MPDirectionsService.setLayerSet( data );
            }
        }
        readyListener.onResultReady( error );
    }

    private void onGraphLoaded( OnResultReadyListener readyListener, GraphCollection data, MIError error ) {
        if( error == null ) {
            // Same rule as onDirectionsLoaded; a missing graph on a path that should install one
            // triggers a debug assertion instead of a silent skip.
            boolean fromCache = data == null;
            if( data == null ) {
                data = graphLoader.getData();
            }
            if( !fromCache || !MPDirectionsService.hasGraphCollection() ) {
                if( data != null ) {
                    MPDirectionsService.setGraphCollection( data );
                } else {
                    MPDebugLog.Assert( false, "loadGraphData() --> No graph to be set" );
                }
            }
        }
        readyListener.onResultReady( error );
    }

    /**
     * Main-thread callers are answered through postMainLooper and other callers through postMain;
     * a null listener is ignored.
     */
    private static void notifyResult( OnResultReadyListener readyListener, boolean fromMainThread, MIError error ) {
        if( readyListener != null ) {
            if( fromMainThread ) {
                ThreadPools.postMainLooper( () -> readyListener.onResultReady( error ) );
            } else {
                ThreadPools.postMain( () -> readyListener.onResultReady( error ) );
            }
        }
    }

    /**
     * Each listener runs on its own new thread, so callbacks may overlap and their order is not
     * fixed. With clear false the listeners stay registered for a later attempt.
     */
    private static void notifyQuadaRixReady( MIError error, boolean clear ) {
        synchronized( readyListeners ) {
            for( int i = 0; i < readyListeners.size(); i++ ) {
                OnQuadaRixReadyListener listener = readyListeners.get( i );
                if( listener != null ) {
                    new Thread( () -> listener.onQuadaRixReady( error ) ).start();
                }
            }
            if( clear ) {
                readyListeners.clear();
            }
        }
    }

    /**
     * Remove-then-add keeps a listener registered once; synchronized because onStateForSources and
     * synchronizeContentInternal edit the same list under the instance monitor.
     */
    synchronized void addStateListener( StateListener listener ) {
        if( stateListeners == null ) {
            stateListeners = new ArrayList<>( 2 );
        }
        stateListeners.remove( listener );
        stateListeners.add( listener );
    }

    private void markSyncPending( String currentLanguage, String nextLanguage ) {
        syncPending = true;
    }

    /**
     * Step errors are wrapped into one error with code 1000 and null means success. The state
     * listeners and ready listeners hear READY before the map controls recover their state, and
     * the sync listeners are posted to the main thread last.
     */
    private void finishSynchronization( List<MIError> stepErrors ) {
        MIError error;
        if( !stepErrors.isEmpty() ) {
            error = new MIError( 1000, stepErrors );
        } else {
            error = null;
        }
        setStateWithError( STATE_READY, error );
        List<MapControl> controls = mapControls;
        if( controls != null ) {
            for( MapControl mapControl : controls ) {
                if( mapControl != null ) {
                    mapControl.recoverState();
                }
            }
        }
        if( LiveDataManager.isInitialized() ) {
            LiveDataManager.getInstance().onApplicationStateChanged( true );
        }
        notifySyncListeners( error );
    }

    /**
     * Step errors send the round to reloadFailedData instead of continuing. On success the ready
     * sync listener is told before locations load, then the location load continues through
     * onLocationsLoaded to finishSynchronization. Groups are rebuilt only when venues, buildings,
     * categories and the service are all present.
     */
    void onDataLoaded( List<MIError> stepErrors, MPVenue venue ) {
        if( !isTerminating() && isInitialized() ) {
            if( !stepErrors.isEmpty() ) {
                reloadFailedData( venue );
                return;
            }
            if( readySyncListener != null ) {
                ThreadPools.postMain( this::notifySyncReady );
            }
            loadLocations( error -> onLocationsLoaded( stepErrors, error ) );
            MPVenueCollection venues = getVenuesCached();
            MPBuildingCollection buildings = getBuildingsCached();
            DataLoader<MPCategoryCollection> loader;
            MPCategoryCollection categories;
            if( !isTerminating() && (loader = categoriesLoader) != null ) {
                categories = loader.getData();
            } else {
                categories = null;
            }
            if( venues != null && buildings != null && categories != null && locationService != null ) {
                notifyLocationsAvailable( venues.getVenueList(), buildings.buildings, categories.getCategoryList() );
            }
        }
    }

    /**
     * The observer is created once and reused across calls, while sourcesReadyListener is replaced
     * each time. onSourcesReady only updates the source-kind flags; the caller's listener hears
     * back through the observer's status events.
     */
    private void attachLocationSources( List<MPLocationSource> locationSources, OnResultReadyListener onReady ) {
        if( locationService == null ) {
            locationService = new LocationDataManager();
        }
        sourcesReadyListener = onReady;
        if( locationsObserver == null ) {
            locationsObserver = new MPLocationsObserver() {
                // Data and status listeners are called under the QuadaRix monitor, the same one
                // the add and remove methods use. Only the QuadaRix location source reports to
                // readyListener: AVAILABLE as success, UNAVAILABLE as a network error, and other
                // statuses not at all.
                private void notifyStatusChanged( MPLocationSourceStatus status, MPLocationSource source, OnResultReadyListener readyListener ) {
                    int sourceId = source.getSourceId();
                    synchronized( QuadaRix.this ) {
                        List<LocationDataListener> dataListeners = locationDataListeners;
                        if( dataListeners != null ) {
                            for( LocationDataListener listener : dataListeners ) {
                                if( listener != null ) {
                                    listener.onStatusChanged( status, sourceId );
                                }
                            }
                        }
                        List<MPLocationSourceOnStatusChangedListener> sourceStatusListeners = statusListeners;
                        if( sourceStatusListeners != null ) {
                            for( MPLocationSourceOnStatusChangedListener listener : sourceStatusListeners ) {
                                listener.onStatusChanged( status, sourceId );
                            }
                        }
                    }
                    if( source instanceof MPQuadaRixLocationSource ) {
                        MIError error;
                        if( status == MPLocationSourceStatus.AVAILABLE && readyListener != null ) {
                            error = null;
                        } else {
                            if( status != MPLocationSourceStatus.UNAVAILABLE || readyListener == null ) {
                                return;
                            }
                            error = new MIError( MIErrorEnum.DATALOADER_LOCATIONS_NETWORK_ERROR );
                        }
                        readyListener.onResultReady( error );
                    }
                }

                @Override
                public void onLocationsDeleted( List<MPLocation> locations, MPLocationSource source ) {
                    if( locations != null ) {
                        int sourceId = source.getSourceId();
                        synchronized( QuadaRix.this ) {
                            List<LocationDataListener> dataListeners = locationDataListeners;
                            if( dataListeners != null ) {
                                for( LocationDataListener listener : dataListeners ) {
                                    if( listener != null ) {
                                        listener.onLocationsDeleted( locations, sourceId );
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onLocationsUpdated( List<MPLocation> locations, MPLocationSource source ) {
                    if( locations != null ) {
                        int sourceId = source.getSourceId();
                        synchronized( QuadaRix.this ) {
                            List<LocationDataListener> dataListeners = locationDataListeners;
                            if( dataListeners != null ) {
                                for( LocationDataListener listener : dataListeners ) {
                                    if( listener != null ) {
                                        listener.onLocationsUpdated( locations, sourceId );
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onStatusChanged( MPLocationSourceStatus status, MPLocationSource source ) {
                    // Status changes are always handed to the main thread before any listener sees
                    // them, passing the location thread first so the locations they cover are indexed.
                    // The latest attach's listener hears the QuadaRix source's first final status
                    // only; later rounds report through syncLiveSource.
                    OnResultReadyListener current = null;
                    if( source instanceof MPQuadaRixLocationSource && (status == MPLocationSourceStatus.AVAILABLE || status == MPLocationSourceStatus.UNAVAILABLE) ) {
                        current = sourcesReadyListener;
                        sourcesReadyListener = null;
                    }
                    final OnResultReadyListener listener = current;
                    ThreadPools.postLocation( () -> ThreadPools.postMain( () -> notifyStatusChanged( status, source, listener ) ) );
                }
            };
        }
        LocationDataManager service = locationService;
        if( service == null ) {
            return;
        }
        service.setSources( locationSources, locationsObserver, error -> onSourcesReady( locationSources, error ) );
    }

    void notifyLocationsAvailable( List<MPVenue> venues, List<MPBuilding> buildings, List<MPCategory> categories ) {
        ThreadPools.postLocation( () -> rebuildGroups( venues, buildings, categories ) );
    }

    /**
     * Any failed step drops the state to STATE_NOT_INITIALIZED and tells and clears the ready
     * listeners before recording the error. The latch is counted down in every case so the waiting
     * thread is never left blocked by a failure.
     */
    private void recordStep( CountDownLatch latch, MIError error, List<MIError> stepErrors ) {
        if( error != null ) {
            setState( STATE_NOT_INITIALIZED, error, true );
            notifyQuadaRixReady( error, true );
            stepErrors.add( error );
        }
        latch.countDown();
    }

    /**
     * Each listener is removed from the provider first so re-adding never registers it twice; with
     * add true, the latest known position is delivered at once. With add false listeners are only
     * detached.
     */
    private void updatePositionListeners( boolean add ) {
        if( positionProvider != null ) {
            List<OnPositionUpdateListener> listeners = positionListeners;
            if( listeners != null ) {
                for( OnPositionUpdateListener listener : listeners ) {
                    positionProvider.removeOnPositionUpdateListener( listener );
                    if( add ) {
                        positionProvider.addOnPositionUpdateListener( listener );
                        if( positionProvider.getLatestPosition() != null ) {
                            listener.onPositionUpdate( positionProvider.getLatestPosition() );
                        }
                    }
                }
            }
        }
    }

    /**
     * setupDataSet, the only shown caller chain, passes reset true, which leads to
     * STATE_INITIALIZED.
     */
    private void finishInit( boolean reset, MIError error ) {
        setState( reset ? STATE_INITIALIZED : STATE_NOT_INITIALIZED, error, true );
    }

    /**
     * A solution error leaves the SDK uninitialized and tells and clears the ready listeners; the
     * gateway error is then not reported separately.
     */
    private void onInitialSolutionLoaded( boolean reset, MIError gatewayError, MIError solutionError ) {
        if( solutionError != null ) {
            setState( STATE_NOT_INITIALIZED, solutionError, true );
            notifyQuadaRixReady( solutionError, true );
        } else {
            if( getSolution() != null ) {
                LanguageManager.getInstance().setSolution( getSolution() );
            }
            OnResultReadyListener readyListener = error -> finishInit( reset, error );
            LanguageManager.getInstance().addChangeListener( configListener );
            LanguageManager.getInstance().addPreChangeListener( languageListener );
            // Moving to STATE_INITIALIZED here can start a synchronization straight away through
            // setState or a queued request. The pending language is applied afterwards and the
            // solution's types are pushed to the location service on the location thread.
            readyListener.onResultReady( null );
            LanguageManager.getInstance().applyPendingLanguage();
            refreshDisplayRules();
            if( gatewayError != null ) {
                notifyQuadaRixReady( gatewayError, true );
            }
        }
    }

    void setLocationSourcesInternal( boolean fromMainThread, List<MPLocationSource> sources, OnResultReadyListener readyListener ) {
        attachLocationSources( sources, error -> notifyResult( readyListener, fromMainThread, error ) );
    }

    /**
     * The stored listener is removed under the instance monitor and the field cleared before
     * acting. Sources are applied only when the new state is STATE_INITIALIZED or later; for
     * example 2 to 4 applies them, while 2 to -1 drops the request without calling readyListener.
     */
    private static void onStateForSources( boolean fromMainThread, List<MPLocationSource> sources,
                                           OnResultReadyListener readyListener, int newState, int oldState ) {
        QuadaRix indoors = getInstance();
        StateListener listener = pendingStateListener;
        synchronized( indoors ) {
            List<StateListener> listeners = indoors.stateListeners;
            if( listeners != null ) {
                listeners.remove( listener );
                if( indoors.stateListeners.isEmpty() ) {
                    indoors.stateListeners = null;
                }
            }
        }
        pendingStateListener = null;
        if( newState >= STATE_INITIALIZED ) {
            getInstance().setLocationSourcesInternal( fromMainThread, sources, readyListener );
        }
    }

    boolean synchronizeContentInternal( boolean continuing, OnSyncDataReadyListener listener ) {
        int currentState = this.state;
        String message;
        MIError error;
        // State -1, state 0 and a running synchronization (6) end the request with an error passed
        // to the listener. States 1 to 3 carry a message but no error and continue below, and
        // states 4, 5 and 7 continue without a message.
        if( currentState == STATE_DATA_SYNCHRONIZATION_ERROR ) {
            message = "synchronizeContent: QuadaRix has failed initialization with the current API key (state = STATE_DATA_SYNCHRONIZATION_ERROR)";
            error = new MIError( 100, TAG + ".synchronizedContent() called with invalid API key" );
        } else if( currentState == STATE_NOT_INITIALIZED ) {
            message = "synchronizeContent: QuadaRix hasn't been initialized yet (state = STATE_NOT_INITIALIZED)";
            error = new MIError( 20, TAG
                    + ".synchronizeContent() was called before calling QuadaRix.initialize() or after QuadaRix.onApplicationTerminate() was called" );
        } else if( currentState == STATE_INITIALIZING || currentState == STATE_INITIALIZING_DATA || currentState == STATE_SYNC_REQUESTED ) {
            message = "synchronizeContent: QuadaRix is still initializing, setting up a listener for when it's done...";
            error = null;
        } else if( currentState == STATE_DATA_SYNCHRONIZING ) {
            message = "synchronizeContent: QuadaRix is still synchronizing (state = STATE_DATA_SYNCHRONIZING)";
            error = new MIError( 20, TAG
                    + ".synchronizeContent() called while the previous call to synchronizeContent() didn't finish" );
        } else {
            message = null;
            error = null;
        }
        if( message != null && error != null ) {
            MPDebugLog.LogW( TAG, message );
            if( listener != null ) {
                listener.onSyncReady( error );
            }
            return false;
        }
        // A language change is pending; the request is handled once it has been applied
        if( !continuing && syncPending ) {
            pendingResult = e -> {
                synchronizeContentInternal( false, listener );
                pendingResult = null;
            };
            return true;
        }
        // Only states 2 and 3 queue the request; state 1 also takes the direct path here. A
        // non-continuing call reloads the solution before continuing.
        if( currentState != STATE_INITIALIZING_DATA && currentState != STATE_SYNC_REQUESTED ) {
            if( !continuing ) {
                loadSolution( e -> continueSynchronizeContent( currentState, listener ) );
            } else {
                continueSynchronizeContent( currentState, listener );
            }
        } else {
            // The state moves to STATE_SYNC_REQUESTED without notifying, and only the most recent
            // listener is kept. The state listener is removed and added again so it is registered
            // exactly once.
            setState( STATE_SYNC_REQUESTED, null, false );
            pendingSyncListener = listener;
            StateListener current = stateListener;
            synchronized( this ) {
                List<StateListener> listeners = stateListeners;
                if( listeners != null ) {
                    listeners.remove( current );
                    if( stateListeners.isEmpty() ) {
                        stateListeners = null;
                    }
                }
            }
            addStateListener( stateListener );
        }
        return true;
    }

    /**
     * Passes the solution's types to the location service; runs on the location thread through
     * refreshDisplayRules.
     */
    private void applyBlockedTypes() {
        if( locationService != null && getSolutionCached() != null && getSolutionCached().getTypes() != null ) {
            locationService.setPoiTypes( getSolutionCached().getTypes() );
        }
    }

    private void notifySyncReady() {
        readySyncListener.onSyncReady( null );
        readySyncListener = null;
    }

    /**
     * In developer mode an empty key throws; otherwise the stored key, possibly null, is returned
     * as the key into dataSets.
     */
    private String resolveDataKeyNoLang() {
        if( TextUtils.isEmpty( apiKey ) && MPDebugLog.isDeveloperMode() ) {
            throw new IllegalStateException( "iResolveCurrentDataKeyNoLang(): The API Key hasn't been set yet!" );
        }
        return apiKey;
    }

    void refreshDisplayRules() {
        ThreadPools.postLocation( this::applyBlockedTypes );
    }

    /**
     * An excluded location that has a type gets the rule registered under its type name; otherwise
     * the resolver decides. The result is null when not ready or before the first synchronization
     * built a resolver.
     */
    public static MPDisplayRule getDisplayRule( MPLocation location ) {
        boolean ready = Preconditions.requireReady();
        MPDisplayRule rule = null;
        if( ready ) {
            if( location.excluded && location.getType() != null ) {
                return getDisplayRule( location.getType() );
            }
            if( getInstance().displayRules != null ) {
                rule = getInstance().displayRules.getDisplayRule( location );
            }
        }
        return rule;
    }

    public static MPDisplayRule getDisplayRule( MPSolutionDisplayRule rule ) {
        return Preconditions.requireReady() && getInstance().displayRules != null
                ? getInstance().displayRules.getDisplayRule( rule ) : null;
    }

    public static MPDisplayRule getDisplayRule( String name ) {
        return Preconditions.requireReady() && getInstance().displayRules != null
                ? getInstance().displayRules.getDisplayRule( name ) : null;
    }

    public static boolean addDisplayRuleForLocation( MPLocation location, MPDisplayRule rule ) {
        if( Preconditions.requireReady() && getInstance().displayRules != null ) {
            return getInstance().displayRules.addDisplayRuleForLocation( location, rule );
        }
        return false;
    }

    public static void addLocationSourceOnStatusChangedListener( MPLocationSourceOnStatusChangedListener listener ) {
        if( listener == null ) {
            return;
        }
        if( !Preconditions.requireReady() ) {
            return;
        }
        QuadaRix indoors = getInstance();
        if( indoors.statusListeners == null ) {
            indoors.statusListeners = new ArrayList<>( 2 );
        }
        indoors.statusListeners.remove( listener );
        indoors.statusListeners.add( listener );
    }

    /**
     * The union goes through a HashSet, so equal sources merge and order is not kept. For example,
     * existing [A, B] plus [B] stays at size 2 and reports "NO SOURCES CHANGED", while plus [C]
     * gives 3 sources and is applied.
     */
    public static void addLocationSources( List<MPLocationSource> sources, OnResultReadyListener readyListener ) {
        if( !Preconditions.requireReady() ) {
            if( readyListener != null ) {
                readyListener.onResultReady( new MIError( MIErrorEnum.SDK_NOT_INITIALIZED ) );
            }
            return;
        }
        if( sources.isEmpty() ) {
            if( readyListener != null ) {
                readyListener.onResultReady( new MIError( MIErrorEnum.UNKNOWN_ERROR, "NO SOURCES GIVEN" ) );
            }
            return;
        }
        // The merged list replaces the attached sources wholesale through applyLocationSources,
        // which waits for initialization if needed.
        List<MPLocationSource> existingSources = getInstance().locationService.getSources();
        AbstractCollection<MPLocationSource> newSourcesSet = new HashSet<>( existingSources );
        newSourcesSet.addAll( sources );
        ArrayList<MPLocationSource> newSources = new ArrayList<>( newSourcesSet );
        if( newSources.size() == existingSources.size() ) {
            if( readyListener != null ) {
                readyListener.onResultReady( new MIError( MIErrorEnum.UNKNOWN_ERROR, "NO SOURCES CHANGED" ) );
            }
            return;
        }
        applyLocationSources( newSources, readyListener );
    }

    /**
     * Listeners stay registered until a notification with clear true or an explicit removal;
     * remove-then-add avoids duplicates.
     */
    public static void addOnQuadaRixReadyListener( OnQuadaRixReadyListener readyListener ) {
        synchronized( readyListeners ) {
            readyListeners.remove( readyListener );
            readyListeners.add( readyListener );
        }
    }

    /**
     * Offline the roles are not stored at all. In STATE_READY the state moves to
     * STATE_USER_ROLES_CHANGING and deselectOnReady runs on a pool thread; any other non-syncing
     * state throws. During a running synchronization or role change the call is replayed when
     * READY is next entered, through pendingReadyListener.
     */
    public static void applyUserRoles( List<MPUserRole> roles ) {
        if( !isOnline() ) {
            MPDebugLog.LogE( TAG, "applyUserRoles is not available offline." );
            return;
        }
        UserRoleStore.getInstance().setUserRoles( roles );
        if( !isSynchronizingContent() && getInstance().state != STATE_USER_ROLES_CHANGING ) {
            if( getInstance().state != STATE_READY ) {
                throw new QuadaRixException( "QuadaRix is not ready yet. Use the onReadyListener on the QuadaRix to see and apply the user roles" );
            }
            getInstance().setState( STATE_USER_ROLES_CHANGING, null, false );
            ThreadPools.execute( () -> deselectOnReady() );
        } else if( hasSynchronizeContentBeenCalled() ) {
            // Applied again once the running synchronization has finished
            pendingReadyListener = e -> applyUserRoles( roles );
        }
    }

    /**
     * All eight loaders checked here must exist and have a file on disk; the derived geometry
     * loaders and the data set loader are not part of the check.
     */
    public static boolean checkOfflineDataAvailability() {
        if( !Preconditions.ensureReady( QuadaRix::logOfflineCheckNotInit ) ) {
            return false;
        }
        boolean dataAvailable = false;
        QuadaRix indoors = getInstance();
        if( indoors.solutionLoader != null && indoors.solutionLoader.hasFile()
                && indoors.appConfigLoader != null && indoors.appConfigLoader.hasFile()
                && indoors.categoriesLoader != null && indoors.categoriesLoader.hasFile()
                && indoors.venuesLoader != null && indoors.venuesLoader.hasFile()
                && indoors.buildingsLoader != null && indoors.buildingsLoader.hasFile()
                && indoors.userRolesLoader != null && indoors.userRolesLoader.hasFile()
                && indoors.graphLoader != null && indoors.graphLoader.hasFile()
                && indoors.directionsLoader != null && indoors.directionsLoader.hasFile() ) {
            dataAvailable = true;
        }
        return dataAvailable;
    }

    /**
     * destroying is true only while this method runs, so a load arriving meanwhile is parked in
     * pendingLoad. A started instance goes through full termination; an unstarted one only
     * destroys its first map control and drops the singleton. The parked load runs after the flag
     * is lowered.
     */
    public static void destroy() {
        destroying = true;
        if( instance != null && isStarted() ) {
            instance.onApplicationTerminate();
        } else if( instance != null ) {
            MapControl mapControl = getInstance().getFirstMapControl();
            if( mapControl != null ) {
                mapControl.onDestroy();
            }
            instance = null;
        }
        destroying = false;
        Runnable runnable = pendingLoad;
        if( runnable != null ) {
            runnable.run();
        }
    }

    /**
     * Replaces the analytics configuration with a fresh LogConfig whose only setting is the
     * enabled flag.
     */
    public static void disableEventLogging( boolean disable ) {
        LogConfig logConfig = new LogConfig();
        logConfig.setEnabled( !disable );
        Analytics.getInstance().configure( logConfig );
    }

    /**
     * Asserts that a key is set, for debugging, and returns an empty string instead of null so it
     * can be built into URLs.
     */
    public static String getAPIKey() {
        String key = apiKey;
        MPDebugLog.Assert( !TextUtils.isEmpty( key ), apiKeyErrorMessage );
        return key == null || TextUtils.isEmpty( key ) ? "" : key;
    }

    /**
     * The key of the current data set, as used in the directions and distance matrix urls.
     */
    static String getCurrentDataKey() {
        return getInstance().resolveDataKeyNoLang();
    }

    public static MPAppConfig getAppConfig() {
        boolean ready = Preconditions.requireReady();
        MPAppConfig config = null;
        if( !ready ) {
            return null;
        }
        QuadaRix indoors = getInstance();
        if( !indoors.isTerminating() ) {
            DataLoader<MPAppConfig> loader = indoors.appConfigLoader;
            if( loader != null ) {
                config = loader.getData();
            }
        }
        return config;
    }

    public static List<MPUserRole> getAppliedUserRoles() {
        return UserRoleStore.getInstance().getUserRoles();
    }

    public static String getAuthToken() {
        return authToken;
    }

    /**
     * Resolves the gateway for the given key, not necessarily the loaded one, and passes null
     * details on any error.
     */
    public static void getAuthenticationDetails( String key, OnAuthDetailsReadyListener readyListener ) {
        HttpClient2.resolveGateway( key,
                error -> readyListener.onAuthDetailsReady( error == null ? HttpClient2.getGateway().toAuthDetails() : null ) );
    }

    public static List<String> getAvailableLanguages() {
        return LanguageManager.getInstance().getAvailableLanguages();
    }

    public static MPBuildingCollection getBuildings() {
        if( !Preconditions.requireReady() ) {
            return null;
        }
        return getInstance().getBuildingsCached();
    }

    public static MPCategoryCollection getCategories() {
        boolean ready = Preconditions.requireReady();
        MPCategoryCollection collection = null;
        if( !ready ) {
            return null;
        }
        QuadaRix indoors = getInstance();
        if( !indoors.isTerminating() ) {
            DataLoader<MPCategoryCollection> loader = indoors.categoriesLoader;
            if( loader != null ) {
                collection = loader.getData();
            }
        }
        return collection;
    }

    /**
     * Looks up by the API key without a language, the same key onDataSetLoaded stores under; it
     * returns null while terminating.
     */
    public static MPDataSet getDataSet() {
        boolean ready = Preconditions.requireReady();
        MPDataSet dataSet = null;
        if( !ready ) {
            return null;
        }
        QuadaRix indoors = getInstance();
        if( !indoors.isTerminating() ) {
            if( !indoors.dataReady ) {
                MPDebugLog.LogW( TAG, "DataSet is not ready yet" );
            }
            String key = indoors.resolveDataKeyNoLang();
            dataSet = indoors.dataSets.get( key );
        }
        return dataSet;
    }

    public static MPDisplayRule getDefaultDisplayRule() {
        return Preconditions.requireReady() && getInstance().displayRules != null
                ? getInstance().displayRules.getDefaultDisplayRule() : null;
    }

    public static String getDefaultLanguage() {
        return LanguageManager.getInstance().getDefaultLanguage();
    }

    /**
     * When not ready a no-op implementation is returned, so callers never get null; otherwise one
     * shared provider is created lazily.
     */
    public static MPImageProviderInterface getImageProvider() {
        if( !Preconditions.requireReady() ) {
            return new MPImageProviderInterface() {
                @Override
                public void clearCache() {
                }

                @Override
                public void loadImageAsync( String url, OnSingleImageLoadedListener listener ) {
                }

                @Override
                public void loadImagesAsync( List<String> urls, OnMultipleImagesLoadedListener listener ) {
                }

                @Override
                public void terminate() {
                }
            };
        }
        if( getInstance().imageManager == null ) {
            getInstance().imageManager = new MPImageProvider();
        }
        return getInstance().imageManager;
    }

    public static String getLanguage() {
        return LanguageManager.getInstance().getCurrentLanguage();
    }

    /**
     * An empty id returns null before the service is consulted; a missing service throws only in
     * developer mode.
     */
    public static MPLocation getLocationById( String locationId ) {
        if( !Preconditions.requireReady() ) {
            return null;
        }
        if( TextUtils.isEmpty( locationId ) ) {
            return null;
        }
        LocationDataManager service = getInstance().locationService;
        if( service != null ) {
            return service.getLocationById( locationId );
        }
        if( MPDebugLog.isDeveloperMode() ) {
            throw new QuadaRixException( MPDebugLog.sGeneralTag
                    + "QuadaRix.getLocationById() - [internal] locationService is null" );
        }
        return null;
    }

    /**
     * The result is read under the instance monitor, like observer dispatch, and wrapped so
     * callers cannot modify it.
     */
    public static List<MPLocation> getLocations() {
        if( !Preconditions.requireReady() ) {
            return new ArrayList<>( 1 );
        }
        QuadaRix indoors = getInstance();
        List<MPLocation> list;
        synchronized( indoors ) {
            LocationDataManager service = indoors.locationService;
            list = service != null ? service.getAllLocations() : Collections.emptyList();
        }
        return Collections.unmodifiableList( list );
    }

    public static void getLocationsAsync( MPQuery query, MPFilter filter, OnLocationsReadyListener listener ) {
        if( !Preconditions.requireReady() ) {
            return;
        }
        QuadaRix indoors = getInstance();
        if( indoors.locationService == null ) {
            indoors.locationService = new LocationDataManager();
        }
        LogEvent event = LogEvent.create( LogDomain.SEARCH, Event.SEARCH_PERFORMED );
        String eventValue;
        // The analytics value is "filterKey,queryKey" when both keys are non-empty, the filter key
        // alone when only it is set, and otherwise the query's string form. For example, filter
        // key "f" with an empty query key records "f".
        if( filter != null && query != null ) {
            StringBuilder builder = new StringBuilder();
            String queryKey = query.getKey();
            String filterKey = filter.getKey();
            if( filterKey.length() != 0 && queryKey.length() != 0 ) {
                builder.append( filterKey );
                builder.append( "," );
                builder.append( queryKey );
            } else if( filterKey.length() != 0 ) {
                builder.append( filterKey );
            } else {
                builder.append( query );
            }
            eventValue = builder.toString();
            event.addParameter( "parameters_used", eventValue );
        } else if( query != null ) {
            eventValue = query.getKey();
            event.addParameter( "parameters_used", eventValue );
        } else if( filter != null ) {
            eventValue = filter.getKey();
            event.addParameter( "parameters_used", eventValue );
        }
        Analytics.getInstance().track( event );
        // The search event is tracked even without a listener, but the search itself runs only
        // when a listener is given.
        if( listener != null ) {
            indoors.locationService.findLocationsAsync( query, filter, listener );
        }
    }

    public static List<MPLocation> getLocationsByExternalIds( List<String> externalIds ) {
        if( !Preconditions.requireReady() ) {
            return new ArrayList<>();
        }
        LocationDataManager service = getInstance().locationService;
        if( service != null ) {
            return service.getLocationsByExternalIds( externalIds );
        }
        if( MPDebugLog.isDeveloperMode() ) {
            throw new QuadaRixException( MPDebugLog.sGeneralTag
                    + "QuadaRix.getLocationsByIds() - [internal] locationService is null" );
        }
        return new ArrayList<>();
    }

    public static MPDisplayRule getMainDisplayRule() {
        return Preconditions.requireReady() && getInstance().displayRules != null
                ? getInstance().displayRules.getMainDisplayRule() : null;
    }

    /**
     * Styles come from the default venue only; otherwise an empty list is returned, never null.
     */
    public static List<MPMapStyle> getMapStyles() {
        if( isReady() ) {
            MPVenueCollection venues = getVenues();
            if( venues != null && venues.getDefaultVenue() != null ) {
                return venues.getDefaultVenue().getMapStyles();
            }
        }
        return new ArrayList<>( 1 );
    }

    public static MPLocationSource getQuadaRixLocationSource() {
        if( !Preconditions.requireReady() ) {
            return null;
        }
        QuadaRix indoors = getInstance();
        if( MPDebugLog.isDeveloperMode() && indoors.state == STATE_NOT_INITIALIZED ) {
            throw new QuadaRixException( MPDebugLog.sGeneralTag
                    + "QuadaRix.getQuadaRixLocationSource(): Must be called AFTER calling QuadaRix.initialize()" );
        }
        if( indoors.locationService == null ) {
            indoors.locationService = getInstance().locationService;
        }
        // Creates the live QuadaRix source on first request; it is the same source that
        // deselectOnReady and onLanguageChanged update.
        return indoors.locationService.getOrCreateLiveSource();
    }

    public static MPNetworkOptions getNetworkOptions() {
        return HttpClient2.getNetworkOptions();
    }

    public static MPPositionProvider getPositionProvider() {
        if( !Preconditions.requireReady() ) {
            return null;
        }
        return getInstance().positionProvider;
    }

    public static MPSolution getSolution() {
        return getInstance().getSolutionCached();
    }

    @Deprecated( since = "4.1.0" )
    public static MPSolutionInfo getSolutionInfo() {
        if( !Preconditions.requireReady() ) {
            return null;
        }
        MPSolution solution = getInstance().getSolutionCached();
        if( solution != null ) {
            return solution.toSolutionInfo();
        }
        return null;
    }

    /**
     * Unlike the other getters, a failed readiness check throws instead of returning null.
     */
    public static MPUserRoleCollection getUserRoles() {
        if( !Preconditions.requireReady() ) {
            throw new QuadaRixException( "QuadaRix not initialized" );
        }
        QuadaRix indoors = getInstance();
        if( !indoors.isTerminating() ) {
            DataLoader<MPUserRoleCollection> loader = indoors.userRolesLoader;
            if( loader != null ) {
                return loader.getData();
            }
        }
        return null;
    }

    public static MPVenueCollection getVenues() {
        if( !Preconditions.requireReady() ) {
            return null;
        }
        return getInstance().getVenuesCached();
    }

    /**
     * Reads the flag written by onApiKeyValidated under the current key. A key never validated, as
     * after an offline start, reads as valid through the default of true.
     */
    public static boolean isAPIKeyValid() {
        if( !Preconditions.ensureReady( QuadaRix::logApiKeyValidNotInit ) ) {
            return false;
        }
        Context context = getContextOrNull();
        if( context != null ) {
            String key = getApiKeyOrEmpty();
            return context.getSharedPreferences( "com.quadarix.core.SettingsSharedPreferences", Context.MODE_PRIVATE )
                    .getBoolean( "APIKeyValidity_" + key, true );
        }
        return true;
    }

    public static boolean isInitialized() {
        return Preconditions.ensureReady( QuadaRix::logInitNotInit );
    }

    static boolean isOfflineAllowed() {
        return ConnectivityChecker.isAllowedToDownload();
    }

    public static boolean isOfflineMode() {
        if( !Preconditions.ensureReady( QuadaRix::logDownloadNotInit ) ) {
            return true;
        }
        return !ConnectivityChecker.isAllowedToDownload();
    }

    public static boolean isReady() {
        if( !Preconditions.ensureReady( QuadaRix::logReadyNotInit ) ) {
            return false;
        }
        return getInstance().state == STATE_READY;
    }

    /**
     * The context must be an Application instance, since it is held for the SDK's lifetime and
     * used to register component callbacks. Any previous instance is torn down first.
     */
    public static void load( Context context, String APIKey, OnQuadaRixReadyListener readyListener ) {
        if( !(context instanceof Application) ) {
            throw new QuadaRixException( "Provided context was not an application context!" );
        }
        destroy();
        if( destroying ) {
            pendingLoad = () -> load( context, APIKey, readyListener );
            return;
        }
        getInstance().contextRef = new WeakReference<>( context );
        getInstance().setState( STATE_INITIALIZING, null, true );
        QuadaRix indoors = getInstance();
        // Lower-casing with Locale.ROOT makes the stored key and the comparison below independent
        // of the device locale.
        String newKey = APIKey.toLowerCase( Locale.ROOT );
        String previousKey = apiKey;
        // Same key: analytics is only initialized if it isn't yet, and not for an empty key. A
        // null previous key (first load) or a different key takes the else branch, which resets
        // analytics and switches the location service to the new key.
        if( previousKey != null && newKey.equalsIgnoreCase( previousKey ) ) {
            if( !TextUtils.isEmpty( previousKey ) ) {
                Analytics analytics = Analytics.getInstance();
                if( !analytics.isInitialized() ) {
                    analytics.init( getContext() );
                    analytics.track( LogEvent.create( LogDomain.APP_LIFE_TIME, Event.QUADARIX_INSTANTIATED ) );
                }
            }
        } else {
            if( newKey != null ) {
                LocationDataManager service = indoors.locationService;
                if( service != null ) {
                    service.setApiKey( newKey );
                }
            }
            apiKey = newKey;
            Analytics analytics = Analytics.getInstance();
            if( analytics.isInitialized() ) {
                analytics.reset();
            }
            analytics.init( getContext() );
            analytics.track( LogEvent.create( LogDomain.APP_LIFE_TIME, Event.QUADARIX_INSTANTIATED ) );
            List<MapControl> controls = indoors.mapControls;
            if( controls != null ) {
                for( MapControl mapControl : controls ) {
                    if( mapControl != null ) {
                        MPDebugLog.LogI( "MapControl", "onQuadaRixAPIKeyChanged()" );
                    }
                }
            }
            if( previousKey != null ) {
                LocationDataManager service = indoors.locationService;
                if( service != null ) {
                    service.clearCache();
                }
            }
        }
        // The listener is added before initialization starts, so even a fast failure in
        // initializeSdk reaches it.
        if( readyListener != null ) {
            addOnQuadaRixReadyListener( readyListener );
        }
        ThreadPools.getInstance();
        // Initialization runs later on the main looper, so load returns before the key is
        // validated.
        ThreadPools.postMainLooper( () -> initializeSdk( context, APIKey ) );
    }

    /**
     * Returns true whenever a resolver exists, whether or not a rule was stored for that location.
     */
    public static boolean removeDisplayRuleForLocation( MPLocation location ) {
        if( Preconditions.requireReady() && getInstance().displayRules != null ) {
            getInstance().displayRules.removeDisplayRuleForLocation( location.getLocationId() );
            return true;
        }
        return false;
    }

    /**
     * Reads the instance field directly, so no instance is created and no readiness check runs.
     */
    public static void removeLocationSourceOnStatusChangedListener( MPLocationSourceOnStatusChangedListener listener ) {
        if( listener == null ) {
            return;
        }
        QuadaRix indoors = instance;
        if( indoors != null ) {
            List<MPLocationSourceOnStatusChangedListener> listeners = indoors.statusListeners;
            if( listeners != null ) {
                listeners.remove( listener );
            }
        }
    }

    public static void removeLocationSources( List<MPLocationSource> sources, OnResultReadyListener readyListener ) {
        if( !Preconditions.requireReady() ) {
            if( readyListener != null ) {
                readyListener.onResultReady( new MIError( MIErrorEnum.SDK_NOT_INITIALIZED ) );
            }
            return;
        }
        if( sources.isEmpty() ) {
            if( readyListener != null ) {
                readyListener.onResultReady( new MIError( MIErrorEnum.UNKNOWN_ERROR, "NO SOURCES GIVEN" ) );
            }
            return;
        }
        List<MPLocationSource> existingSources = getInstance().locationService.getSources();
        // removeAll drops every occurrence. For example, existing [A, B] minus [C] keeps size 2
        // and reports "NO SOURCES CHANGED", while minus [B] leaves [A] to apply.
        ArrayList<MPLocationSource> newSources = new ArrayList<>( existingSources );
        newSources.removeAll( sources );
        if( newSources.size() == existingSources.size() ) {
            if( readyListener != null ) {
                readyListener.onResultReady( new MIError( MIErrorEnum.UNKNOWN_ERROR, "NO SOURCES CHANGED" ) );
            }
            return;
        }
        applyLocationSources( newSources, readyListener );
    }

    public static void removeOnQuadaRixReadyListener( OnQuadaRixReadyListener readyListener ) {
        synchronized( readyListeners ) {
            readyListeners.remove( readyListener );
        }
    }

    /**
     * The lookup and the listener call both run on the location thread.
     */
    public static void reverseGeoCode( MPPoint point, OnGeoCodeResultReadyListener geocodeResultReadyListener ) {
        ThreadPools.postLocation( () -> geocode( point, geocodeResultReadyListener ) );
    }

    /**
     * An empty token is ignored and the previous one kept; a null token throws a
     * NullPointerException from isEmpty.
     */
    public static void setAuthToken( String token ) {
        if( !token.isEmpty() ) {
            authToken = token;
        }
    }

    public static boolean setLanguage( String language ) {
        if( !Preconditions.checkArgument( !TextUtils.isEmpty( language ), "Given value cannot be null or an empty string" ) ) {
            return false;
        }
        return LanguageManager.getInstance().setLanguage( language );
    }

    /**
     * Replaces the attached sources instead of merging them with the existing ones.
     */
    public static void setLocationSources( List<MPLocationSource> sources, OnResultReadyListener readyListener ) {
        if( !Preconditions.requireReady() ) {
            if( readyListener != null ) {
                readyListener.onResultReady( new MIError( MIErrorEnum.SDK_NOT_INITIALIZED ) );
            }
            return;
        }
        applyLocationSources( sources, readyListener );
    }

    public static void setNetworkOptions( MPNetworkOptions options ) {
        HttpClient2.setNetworkOptions( options );
    }

    public static void setOfflineMode( boolean offline ) {
        if( !Preconditions.requireReady() ) {
            return;
        }
        ConnectivityChecker.setAllowedToDownload( !offline );
    }

    /**
     * Listeners are detached from the old provider before the swap and attached to the new one,
     * which pushes its latest position at once. Bit 128 tracks whether a provider is set.
     */
    public static void setPositionProvider( MPPositionProvider provider ) {
        if( !Preconditions.ensureReady( QuadaRix::logPositionNotInit ) ) {
            return;
        }
        QuadaRix indoors = getInstance();
        indoors.updatePositionListeners( false );
        indoors.positionProvider = provider;
        if( provider != null ) {
            indoors.updatePositionListeners( true );
            indoors.flags.set( 128 );
        } else {
            indoors.updatePositionListeners( false );
            indoors.flags.clear( 128 );
        }
    }

    /**
     * Returns false without calling the listener when the readiness check fails; otherwise
     * synchronizeContentInternal decides whether to run, queue, defer or reject the request.
     */
    public static boolean synchronizeContent( OnSyncDataReadyListener listener ) {
        if( !Preconditions.requireReady() ) {
            return false;
        }
        MPDebugLog.LogI( TAG, "synchronizeContent()" );
        return getInstance().synchronizeContentInternal( false, listener );
    }

    private void onApplicationTerminate() {
        MPDebugLog.LogI( TAG, "EXTERNAL EVENT - iOnApplicationTerminate - ( BEGIN )" );
        // The state is reset directly, without listeners, and bit 512 is set under the monitor.
        // From then on the cached getters return null and notifyIfActive drops late loader
        // results.
        state = STATE_NOT_INITIALIZED;
        clearListeners();
        synchronized( this ) {
            flags.set( 512 );
        }
        if( solutionLoader != null ) {
            solutionLoader.reset();
            solutionLoader = null;
        }
        if( appConfigLoader != null ) {
            appConfigLoader.reset();
            appConfigLoader = null;
        }
        if( venuesLoader != null ) {
            venuesLoader.reset();
            venuesLoader = null;
        }
        if( buildingsLoader != null ) {
            buildingsLoader.reset();
            buildingsLoader = null;
        }
        if( categoriesLoader != null ) {
            categoriesLoader.reset();
            categoriesLoader = null;
        }
        if( graphLoader != null ) {
            graphLoader.reset();
            graphLoader = null;
        }
        if( directionsLoader != null ) {
            directionsLoader.reset();
            directionsLoader = null;
        }
        if( locationService != null ) {
            locationService.terminate();
            locationService = null;
        }
        if( dataSetLoader != null ) {
            dataSetLoader.reset();
            dataSetLoader = null;
        }
        // Detaches every position listener from the provider before map controls are destroyed.
        setPositionProvider( null );
        List<MapControl> controls = mapControls;
        if( controls != null ) {
            for( MapControl mapControl : controls ) {
                if( mapControl != null && !mapControl.isFilterActive() ) {
                    mapControl.onDestroy();
                }
            }
        }
        ThreadPools.postIO( HttpClient2::releaseClient );
        MPImageProvider provider = imageManager;
        if( provider != null ) {
            provider.terminate();
        }
        // When still reported as initialized, image and data caches and the step errors are
        // cleared and STATE_INITIALIZED is announced to state listeners.
        if( isInitialized() ) {
            QuadaRix indoors = getInstance();
            getImageProvider().clearCache();
            indoors.clearCaches();
            errors.clear();
            indoors.setState( STATE_INITIALIZED, null, true );
        }
        locationsObserver = null;
        LanguageManager.reset();
        WeakReference<Context> ref = contextRef;
        if( ref != null && ref.get() != null ) {
            contextRef.get().unregisterComponentCallbacks( componentCallbacks );
        }
        MapControl mapControl = getInstance().getFirstMapControl();
        if( mapControl != null ) {
            ThreadPools.postMainLooper( () -> mapControl.onDestroy() );
        }
        displayRules = null;
        // Everything above still reaches this object through getInstance(), so the singleton is
        // released only here. Any later call builds a fresh QuadaRix.
        instance = null;
        IconFactory.reset();
        CacheRegistry.clear();
        MPDebugLog.LogI( TAG, "EXTERNAL EVENT - iOnApplicationTerminate - ( END )" );
        // The thread pools are shut down last, after every posting above has been made.
        ThreadPools.getInstance().shutdown();
    }

    /**
     * A stored language overrides the current one. In developer mode a missing key or language
     * throws; otherwise the result is the key and language joined by an underscore, for example
     * "abc" and "en" give "abc_en".
     */
    static String resolveCurrentDataKey() {
        String language = LanguageManager.getInstance().getCurrentLanguage();
        if( LanguageManager.getInstance().getStoredLanguage() != null ) {
            language = LanguageManager.getInstance().getStoredLanguage();
        }
        if( MPDebugLog.isDeveloperMode() ) {
            boolean noKey = TextUtils.isEmpty( getAPIKey() );
            boolean noLanguage = TextUtils.isEmpty( language );
            if( noKey && noLanguage ) {
                throw new IllegalStateException( "iResolveCurrentDataKey(): API Key and language haven't been set yet!" );
            }
            if( noKey ) {
                throw new IllegalStateException( MPDebugLog.sGeneralTag
                        + "iResolveCurrentDataKey(): The API Key hasn't been set yet!" );
            }
            if( noLanguage ) {
                throw new IllegalStateException( MPDebugLog.sGeneralTag
                        + "iResolveCurrentDataKey(): The language hasn't been set yet!" );
            }
        }
        return getAPIKey() + "_" + language;
    }
}
