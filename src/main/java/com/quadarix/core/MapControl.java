package com.quadarix.core;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.errors.QuadaRixException;
import com.quadarix.core.models.IInfoWindowAdapter;
import com.quadarix.core.models.MPCameraEvent;
import com.quadarix.core.models.MPCameraEventListener;
import com.quadarix.core.models.MPCameraPosition;
import com.quadarix.core.models.MPIMapProvider;
import com.quadarix.core.models.MPIMarker;
import com.quadarix.core.models.MPMapStyle;
import com.quadarix.core.models.MPOnInfoWindowClickListener;
import com.quadarix.core.models.MPOnMarkerClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 *     The MapControl class is responsible for showing, controlling and interacting with the supplied map provider.
 * <p/>
 *     MapControl supplies the methods to interact with the map and the filters set by the developer.
 */
public final class MapControl {
    /**
     * Fields are assigned only in the constructor's ready branch. When that branch is skipped they
     * stay null, and any public method that dereferences them throws NullPointerException.
     */
    private ClusterCache mapHolder;
    private UserPositionController configController;
    private LocationSelector locationSelector;
    private MapListenerHub listenerRegistry;
    private ViewModelHolder filterController;
    private MapPaddingController mapPadding;
    private LiveDataController liveData;
    private QuadaRix quadaRixInstance;

    static {
        // Runs once when the class is loaded, so it runs before create() or any other static
        // member of MapControl is first used.
        SdkBootstrap.initialize();
    }

    /**
     * The controllers of this MapControl, as its internal components see them.
     */
    abstract class MapControlState implements Marker {
        final MapControl mapControl = MapControl.this;

        public abstract List<MPLocation> getLocations();

        public abstract MPFloorSelectorInterface getFloorSelector();

        public abstract MapPaddingController getMapViewState();

        public abstract ClusterCache getClusterCache();
    }

    /**
     * MapControl to view model callbacks.
     */
    interface MapCallbacks extends MarkerHost {
        boolean isFiltering();

        View getMapView();

        MPCameraPosition getCameraPosition();

        ArrayList<MPLocation> getLocationList();

        boolean hasMarkers();

        void refresh(boolean clearExisting);

        void onCameraEvent(MPCameraEvent cameraEvent);

        void reportError(MIError error);

        void setVenueFoundListener(OnVenueFoundAtCameraTargetListener listener);

        MPOnMarkerClickListener getMarkerClickListener(String id);

        void reset();

        List<MPLocation> getLocations();
    }

    /**
     * Listener registration and error reporting for the internal components.
     */
    interface LocationCallbacks extends MapListenerRegistry {
        void addCameraEventListener(MPCameraEventListener cameraEventListener);

        OnLocationSelectedListener getLocationSelectedListener();

        OnFloorSelectedListener getFloorSelectedListener();

        void setWillUpdateListener(OnWillUpdateLocationsOnMap onWillUpdateLM);

        void initProviders();

        void dispatchError(MIError error);
    }

    /**
     * Selection and floor selection for the internal components.
     */
    interface SelectionCallbacks extends RouteStateListener {
        void clearSelection();

        void selectLocation(MPLocation location, MPSelectionBehavior selectionBehavior);

        void selectLocationById(String locationId, MPSelectionBehavior selectionBehavior);

        FloorSelection getFloorSelection();

        OnVenueFoundAtCameraTargetListener getVenueFoundListener();
    }

    MapListenerHub getListenerRegistryInstance() {
        return listenerRegistry;
    }

    MapPaddingController getMapPaddingControllerInstance() {
        return mapPadding;
    }

    /**
     * Enables live data for the given domain type.
     *
     * @param providerId The domain type.
     */
    public void enableLiveData( String providerId ) {
        // Subscribes the domain type without a per-update listener.
        this.enableLiveData(providerId, null);
    }

    /**
     * Selects the given location.
     *
     * @param location          The location to select
     * @param selectionBehavior The selection settings
     */
    public void selectLocation( MPLocation location, MPSelectionBehavior selectionBehavior ) {
        locationSelector.selectLocation(location, selectionBehavior);
    }

    /**
     * Applies a new filter and shows the matching locations on the map.
     *
     * @param filter         The filter used for filtering locations
     * @param filterBehavior The filter settings
     * @param listener       The listener for callback on successful filter application
     */
    public void setFilter( MPFilter filter, MPFilterBehavior filterBehavior,
                           MPSuccessListener listener ) {
        // filterBehavior is dereferenced, so it must not be null. applyFilter takes its arguments
        // by position: camera move, info window, duration, floor change, listener, then
        // zoom-to-fit.
        filterController.applyFilter(filter,
                filterBehavior.getMoveCamera(),
                filterBehavior.getShowInfoWindow(),
                filterBehavior.getAnimationDuration(),
                filterBehavior.getAllowFloorChange(),
                listener,
                filterBehavior.getZoomToFit());
    }

    /**
     * Set the font to be used for map labels.
     *
     * @param typeface The typeface to use
     */
    public void setMapLabelFont( Typeface typeface ) {
        // This is a static field, so the font changes for every MapControl in the process, not
        // just this one.
        MPViewModel.sTypeface = typeface;
    }

    /**
     * The building and floor arguments are ignored. Any floor update marks live data idle. This
     * listener is registered only when liveData is created, so liveData is non-null here.
     */
    private void onFloorUpdate( MPBuilding building, int floor ) {
        liveData.onIdle();
    }

    /**
     * Map config which checks nullable parameters and sets all non-null parameters
     *
     * @param config {@link MPIMapConfig}
     */
    private void applyConfig( final MPIMapConfig config ) {
        // This must come first. The tile-fade step below needs the style controller this call
        // stores in mapHolder.
        initMapProvider(config.getMapProvider(), config.getMapView());

        // Each boxed option is null-checked, so an unset option keeps the current default instead
        // of failing when unboxed.
        if (config.getShowFloorSelector() != null) {
            // The config says whether to show the selector, while hideFloorSelector takes whether
            // to hide it, hence the negation.
            hideFloorSelector(!config.getShowFloorSelector());
        }

        if (config.getTileFadeInEnabled() != null) {
            boolean enableTileFader = config.getTileFadeInEnabled();

            TileOverlayManager styleController = mapHolder.getTileOverlayManager();
            if (styleController != null) {
                styleController.setFadeIn(enableTileFader);
            }
        }

        if (config.getShowInfoWindowOnClickedLocation() != null) {
            showInfoWindowOnClickedLocation(config.getShowInfoWindowOnClickedLocation());
        }

        if (config.getShowUserPosition() != null) {
            showUserPosition(config.getShowUserPosition());
        }

        // A null typeface or color inside the font call keeps the current value. A typeface set
        // alone (setMapFont) is applied without touching color and halo.
        if (config.getShowFontHalo() != null) {
            setMapLabelFont(config.getFontTypeface(), config.getFontColor(), config.getShowFontHalo());
        } else if (config.getFontTypeface() != null) {
            setMapLabelFont(config.getFontTypeface());
        }

        // A size of 0 or less is treated as not set.
        if (config.getFontTextSize() > 0) {
            setMapLabelTextSize(config.getFontTextSize());
        }

        if (config.getFloorSelector() != null) {
            setFloorSelector(config.getFloorSelector());
        }

        if (config.getClusterIconAdapter() != null) {
            setClusterIconAdapter(config.getClusterIconAdapter());
        }

        if (config.getInfoWindowAdapter() != null) {

            // setInfoWindowAdapter checks for the main thread and does nothing until a provider is
            // bound. Provider binding is also posted through postMainLooper.
            ThreadPools.postMainLooper(() -> {
                applyInfoWindowAdapterConfig(config);
            });

        } else {
            // The default adapter is built on the calling thread. The map view is cast to
            // ViewGroup, so a map view that is not a ViewGroup throws ClassCastException here.
            IInfoWindowAdapter infoWindowAdapter = new MPDefaultInfoWindow(config.getContext(), (ViewGroup) config.getMapView());

            ThreadPools.postMainLooper(() -> {
                applyInfoWindowAdapter(infoWindowAdapter);
            });
        }
    }

    /**
     * Applies the custom {@link IInfoWindowAdapter} of the config to be used by the map to display info-windows
     */
    private void applyInfoWindowAdapterConfig( final MPIMapConfig config ) {
        setInfoWindowAdapter(config.getInfoWindowAdapter());
    }

    /**
     * Initialize map provider for MapControl.
     *
     * @param mapProvider This MapProvider instance will be used with the MapControl instance.
     * @param mapView This View instance will be used with the MapControl instance.
     */
    private void initMapProvider( final MPIMapProvider mapProvider, final View mapView ) {
        // A new style controller replaces the old one on every call, even when the early return
        // below skips binding.
        TileOverlayManager styleController = new TileOverlayManager(QuadaRix.getAPIKey(), mapProvider);
        mapHolder.setTileOverlayManager(styleController);

        // Binding happens at most once. If a provider or map view is already present, the given
        // one is not bound.
        if (mapHolder.getProviderHolder().getMapProvider() != null || filterController.getView() != null) {
            return;
        }

        ThreadPools.postMainLooper(() -> {
            bindMapProvider(mapProvider, mapView);
        });
    }

    private static void createControl( MPIMapConfig config, OnMapControlReadyListener readyListener ) {
        // Creation of a new instance is enough to handle everything else.
        new MapControl(config, readyListener);
    }

    private static void onQuadaRixReady( MPIMapConfig config, OnMapControlReadyListener readyListener,
                                            MIError error ) {
        ThreadPools.postMainLooper(() -> {
            constructIfNoError(error, config, readyListener);
        });
    }

    /**
     * Nothing is constructed when error is non-null; the listener gets the error instead.
     */
    private static void constructIfNoError( MIError error, MPIMapConfig config,
                                            OnMapControlReadyListener readyListener ) {
        if (error == null) {
            new MapControl(config, readyListener);
        } else {
            readyListener.onMapControlReady(null, error);
        }
    }

    /**
     * Creates the MapControl instance, on the main thread, once QuadaRix is ready.
     *
     * @param config        A {@link MPIMapConfig} Map configuration object
     * @param readyListener OnMapControlReadyListener to handle what happens when the
     *                      {@link com.quadarix.core.MapControl} instance is ready to use.
     */
    public static void create( final MPIMapConfig config, final OnMapControlReadyListener readyListener ) {
        // Both branches construct on the main looper. init() calls checkMainThread, so
        // construction must not run on another thread.
        if (QuadaRix.isReady()) {
            ThreadPools.postMainLooper(() -> {
                createControl(config, readyListener);
            });
        } else {
            // config and readyListener are captured and used only once QuadaRix reports ready.
            QuadaRix.addOnQuadaRixReadyListener(error -> {
                onQuadaRixReady(config, readyListener, error);
            });
        }
    }

    /**
     * Callbacks for MapControl --> ViewModel
     */
    private final MapCallbacks mapCallbacks = new MapCallbacks() {

        @Override
        public boolean isFiltering() {
            // This returns whether ViewModelHolder.refresh() ran. refresh() logs when it returns
            // false.
            return filterController.tryRefresh();
        }

        @Override
        public View getMapView() {
            return filterController.getView();
        }

        @Override
        public MPCameraPosition getCameraPosition() {
            // This requires a bound map provider. Before bindMapProvider runs, getMapProvider()
            // can be null and this chain throws.
            return filterController.controlState
                    .getClusterCache()
                    .getProviderHolder()
                    .getMapProvider()
                    .getCameraOperator()
                    .getCameraPosition();
        }

        @Override
        public ArrayList<MPLocation> getLocationList() {
            // This returns the holder's own list. Changes made by the caller affect the view
            // model.
            return filterController.visibleLocations;
        }

        @Override
        public boolean hasMarkers() {
            return filterController.isRendering();
        }

        @Override
        public void refresh( boolean clearExisting ) {

            // Markers are cleared and reloaded only when asked. The user position refresh always
            // runs.
            if (clearExisting) {
                filterController.refreshIfNeeded();
            }

            configController.scheduleUpdate();
        }

        @Override
        public void onCameraEvent( MPCameraEvent cameraEvent ) {
            filterController.onCameraEvent(cameraEvent);
        }

        @Override
        public void reportError( MIError error ) {
            filterController.onQuadaRixReady(error);
        }

        @Override
        public void setVenueFoundListener( OnVenueFoundAtCameraTargetListener listener ) {
            listenerRegistry.setVenueFoundListener(listener);
        }

        @Override
        public MPOnMarkerClickListener getMarkerClickListener( String id ) {
            // The lookup is keyed by marker id and yields null when no listener is registered for
            // it.
            return (MPOnMarkerClickListener) filterController.getMarkerClickListeners().get(id);
        }

        @Override
        public void reset() {
            filterController.refreshIfNeeded();
        }

        @Override
        public List<MPLocation> getLocations() {
            return filterController.visibleLocations;
        }
    };

    private void applyInfoWindowAdapter( IInfoWindowAdapter mapCallbacks ) {
        setInfoWindowAdapter(mapCallbacks);
    }

    private void bindMapProvider( final MPIMapProvider mapProvider, final View mapView ) {
        // Listeners are attached before the provider is stored. After that, the map view is set
        // and the map is invalidated so it redraws with the new provider.
        listenerRegistry.attachProviderListeners(mapProvider);
        mapHolder.getProviderHolder().setMapProvider(mapProvider);

        filterController.setView(mapView);
        filterController.refreshIfNeeded();
    }

    void setContextRef( WeakReference<Context> contextRef ) {
        this.contextRef = contextRef;
    }

    /**
     * This is weak so the control does not keep a Context alive. getContext() returns null after
     * collection or after onDestroy clears it.
     */
    private WeakReference<Context> contextRef = new WeakReference<>(null);

    /**
     * Builds the MapControl instance after checks and creates necessary controller instances. See also {@link MapControl#create }.
     *
     * @throws QuadaRixException thrown if this MapControl instance is already registered.
     */
    private MapControl( final MPIMapConfig mapConfig, final OnMapControlReadyListener readyListener ) {

        if (!Preconditions.isSdkReady()) {
            readyListener.onMapControlReady(null,
                    new MIError(10, "QuadaRix has failed initialization due to network issues"));
        } else if (Preconditions.checkReady(MPDebugLog.sGeneralTag +
                "MapControl ERROR: Must be called AFTER calling QuadaRix.initialize()")) {

            // The context must be stored before MapListenerHub is built, because that call passes
            // getContext().
            setContextRef(new WeakReference<>(mapConfig.getContext()));

            mapHolder = new ClusterCache(this);
            mapPadding = new MapPaddingController(this);

            // controlState, the callbacks objects and contextRef are instance field initializers.
            // They run before this constructor body, so they are non-null here even though they
            // are declared further down.
            listenerRegistry = new MapListenerHub(controlState, mapCallbacks, selectionCallbacks, new WeakReference<>(getContext()));
            locationSelector = new LocationSelector(controlState, mapCallbacks, locationCallbacks);
            filterController = new ViewModelHolder(controlState, locationCallbacks, selectionCallbacks);
            configController = new UserPositionController(controlState, mapConfig);

            // The listener lives in the registry. init() nulls it after reporting an error, so it
            // is called at most once per failure path.
            listenerRegistry.setMapControlReadyListener(readyListener);

            quadaRixInstance = QuadaRix.getInstance();

            // addMapControl returns false for an already registered instance. The throw happens
            // after the controllers exist but before config is applied.
            if (!this.quadaRixInstance.addMapControl(this)) {
                throw new QuadaRixException("ERROR: This MapControl instance has already been registered");
            }

            // Config is applied before init() so the provider and options are in place when
            // synchronization starts.
            applyConfig(mapConfig);

            this.init();
        }
    }

    /**
     * Control state logic callbacks to ViewModel. These callbacks are handled internally and not meant for
     * external code use.
     */
    private final LocationCallbacks locationCallbacks = new LocationCallbacks() {
        @Override
        public void addCameraEventListener( MPCameraEventListener cameraEventListener ) {
            listenerRegistry.addCameraEventListener(cameraEventListener);
        }

        @Override
        public OnLocationSelectedListener getLocationSelectedListener() {
            return listenerRegistry.getLocationSelectedListener();
        }

        @Override
        public OnFloorSelectedListener getFloorSelectedListener() {
            return listenerRegistry.getFloorSelectedListener();
        }

        @Override
        public void setWillUpdateListener( OnWillUpdateLocationsOnMap onWillUpdateLM ) {
            LocationUpdateQueue.getInstance().setListener(onWillUpdateLM);
        }

        @Override
        public void initProviders() {
            listenerRegistry.initProviderListeners();
        }

        @Override
        public void dispatchError( MIError error ) {
            if (QuadaRix.isReady()) {
                listenerRegistry.onError(error);
            } else {
                // The original error is reported once QuadaRix becomes ready. The readiness
                // error is ignored.
                QuadaRix.addOnQuadaRixReadyListener(error2 -> {
                    onReady(error, error2);
                });
            }
        }

        private void onReady( MIError originalError, MIError readyError ) {

            listenerRegistry.onError(originalError);
        }
    };

    /**
     * Access to the controllers of this MapControl for the internal components.
     */
    private final MapControlState controlState = new MapControlState() {
        @Override
        public List<MPLocation> getLocations() {
            return mapHolder.getLocations();
        }

        @Override
        public MPFloorSelectorInterface getFloorSelector() {
            return locationSelector.getFloorSelection().getFloorSelector();
        }

        @Override
        public MapPaddingController getMapViewState() {
            return mapPadding;
        }

        @Override
        public ClusterCache getClusterCache() {
            return mapHolder;
        }
    };

    /**
     * Kicks off the initialisation of venue data for this control.
     */
    private void init() {
        // Ensure pre-requisites are met.
        if (!Preconditions.ensureReady(MapControl::verifyQuadaRixInitialized)) {
            // The ready listener gets the error and is then cleared, so a repeated init() does not
            // report again.
            if (listenerRegistry.getMapControlReadyListener() != null) {
                listenerRegistry.getMapControlReadyListener().onMapControlReady(this, new MIError(20,
                        "MapControl.init() was called before calling QuadaRix.initialize() or after QuadaRix.onApplicationTerminate() was called"));
                listenerRegistry.setMapControlReadyListener(null);
            }
            return;
        }

        // Everything below touches view model state and must run on the main thread.
        Preconditions.checkMainThread();

        /*
         * Only proceed from a state that can be (re)initialized:
         * 0 = not initialized, 1 = data not synchronized, 3 = data sync failed
         */
        int state = filterController.getRenderState();
        // Only states 0, 1 and 3 may start initialization. State 2, synchronizing, and states 4 to
        // 7 are rejected.
        if (state != 0
                && state != 1
                && state != 3) {

            StringBuilder strLogMsg = new StringBuilder(" MapControl.init() was called while in an invalid state: ");
            String sStateName = "";
            // State names are resolved only in developer mode. Otherwise the logged message
            // carries no state name.
            if (MPDebugLog.isDeveloperMode()) {
                switch (state) {
                case 0:
                    sStateName = "STATE_NOT_INITIALIZED";
                    break;
                case 1:
                    sStateName = "STATE_DATA_NOT_SYNCHRONIZED";
                    break;
                case 2:
                    sStateName = "STATE_DATA_SYNCHRONIZING";
                    break;
                case 3:
                    sStateName = "STATE_DATA_SYNC_FAILED";
                    break;
                case 4:
                    sStateName = "STATE_MAP";
                    break;
                case 5:
                    sStateName = "STATE_NAVIGATION";
                    break;
                case 6:
                    sStateName = "STATE_SEARCH";
                    break;
                case 7:
                    sStateName = "STATE_RENDER_ROUTE";
                    break;
                default:
                    break;
                }
            }
            strLogMsg.append(sStateName);
            MPDebugLog.LogE("MapControl", strLogMsg.toString());

            if (listenerRegistry.getMapControlReadyListener() != null) {
                listenerRegistry.getMapControlReadyListener().onMapControlReady(this, new MIError(20,
                        "MapControl.init() was called while in an invalid state"));
                listenerRegistry.setMapControlReadyListener(null);
            }
            return;
        }

        // Always register the location data listener.
        QuadaRix.getInstance().addLocationDataListener(filterController.locationDataListener);

        boolean appTerminating = QuadaRix.getInstance().isTerminating();
        // This is true when QuadaRix data is already ready or being synchronized.
        boolean isLoitering = QuadaRix.isReady() || QuadaRix.getInstance().getState() == 6;

        if (!isLoitering && !appTerminating) {
            // Start synchronizing, or report the invalid state to the listener
            if (!QuadaRix.getInstance().isTerminating() && getContext() != null && !mapHolder.isDestroyed()) {
                // State 2 is set before the sync call, so a re-entrant init() while synchronizing
                // is rejected by the state check above.
                filterController.setRenderState(2);
                QuadaRix.getInstance().synchronizeContentInternal(true, listenerRegistry.getSyncDataReadyListener());
            } else {
                // dispatchError reports at once if QuadaRix is ready. Otherwise it waits for
                // readiness.
                locationCallbacks.dispatchError(new MIError(20));
            }

            return;
        }

        /*
         * If we get here, the sync is already synchronizing or ready, so just add the listener
         */
        if (isLoitering) {
            // When a sync is already running or done, the control joins it through the listener
            // instead of starting another one.
            filterController.setRenderState(2);
            QuadaRix.getInstance().addSyncListener(listenerRegistry.getSyncDataReadyListener());
        }

        // This is reached both after joining a sync and when the app is terminating without one.
        filterController.onQuadaRixReady(null);
    }

    private static void verifyQuadaRixInitialized() {
        // This throws only in developer mode. Otherwise it just returns.
        if (MPDebugLog.isDeveloperMode()) {
            MPDebugLog.LogE("MapControl", "MapControl.init() was called before calling QuadaRix.initialize() or "
                    + "after QuadaRix.onApplicationTerminate() was called");
            throw new QuadaRixException(MPDebugLog.sGeneralTag +
                    "MapControl ERROR: Must be called AFTER calling QuadaRix.initialize()");
        }
    }

    /**
     * Adds the specified MPCameraEventListener to the list of listeners that will get notified when a camera event occurs.
     *
     * @param cameraEventListener The camera event listener to add
     * @see MPCameraEventListener
     */
    public void addOnCameraEventListener( MPCameraEventListener cameraEventListener ) {
        listenerRegistry.addCameraEventListener(cameraEventListener);
    }

    /**
     * @param list {@link OnFloorUpdateListener}
     */
    public void addOnFloorUpdateListener( OnFloorUpdateListener list ) {
        listenerRegistry.addFloorUpdateListener(list);
    }

    /**
     * @return the context this control was created with, or null
     */
    Context getContext() {
        return contextRef.get();
    }

    /**
     * Removes current filters.
     */
    public void clearFilter() {
        filterController.onFilterReset();
    }

    /**
     * Removes any active highlights on the map viewport
     */
    public void clearHighlight() {
        filterController.clearHighlights();
    }

    /**
     * Returns the current mapProvider instance used with MapControl.
     *
     * @return MPIMapProvider
     */
    MPIMapProvider getMapProvider() {
        return mapHolder.getProviderHolder().getMapProvider();
    }

    /**
     * Will de-select a previously selected location.
     */
    public void deSelectLocation() {
        locationSelector.deselectLocation();
    }

    /**
     * Stop listening for live location updates with given domain type.
     *
     * @param domainType The domain type
     */
    public void disableLiveData( String domainType ) {
        // Before the first enableLiveData call this does nothing.
        if (liveData != null) {
            this.liveData.unsubscribeByType(domainType);
        }
    }

    UserPositionController getConfigControllerInstance() {
        return configController;
    }

    MapCallbacks getLocationRenderer() {
        return mapCallbacks;
    }

    ViewModelHolder getFilterControllerInstance() {
        return filterController;
    }

    LocationSelector getLocationSelectorInstance() {
        return locationSelector;
    }

    /**
     * Gets the current building.
     *
     * @return the current MPBuilding, or null
     * @see MPBuilding
     */
    public MPBuilding getCurrentBuilding() {
        return mapHolder.getCurrentBuilding();
    }

    /**
     * Gets the current selected floor in the active building
     *
     * @return {@link MPFloor} the selected floor in the building, or null if there is no building or it has no
     * floor with the selected index
     */
    public MPFloor getCurrentBuildingFloor() {
        MPFloor buildingFloor = null;

        FloorSelection selection = this.locationSelector.getFloorSelection();

        MPBuilding building = selection.building;
        int floorIndex = selection.floorIndex;
        // The result is null when there is no building or the building lacks the selected index.
        if (building != null && building.hasFloorIndex(floorIndex)) {
            buildingFloor = selection.building.getFloorByIndex(floorIndex);
        }

        return buildingFloor;
    }

    /**
     * Gets the current map floor index.
     *
     * @return the index of the selected floor
     */
    public int getCurrentFloorIndex() {
        return mapHolder.getCurrentFloorIndex();
    }

    /**
     * Getter for current map zoom level
     */
    public double getCurrentQuadaRixZoom() {
        return mapHolder.getProviderHolder().getZoom();
    }

    /**
     * Gets a reference to the MPVenue object which the map is currently at, or null.
     *
     * @return the MPVenue object which the map is currently at, or null
     * @see MPVenue
     */
    public MPVenue getCurrentVenue() {
        return mapHolder.getCurrentVenue();
    }

    /**
     * Gets a reference to the FloorSelector instance used in the map.
     *
     * @return the FloorSelector instance used in the map
     */
    public MPFloorSelectorInterface getFloorSelector() {
        return locationSelector.getFloorSelection().getFloorSelector();
    }

    /**
     * Getter by marker
     *
     * @param marker
     * @return the location that is bound to the marker, or null
     */
    public MPLocation getLocation( MPIMarker marker ) {
        // A null marker or an unknown id yields null.
        return marker != null && QuadaRix.getLocationById(marker.getId()) != null
                ? QuadaRix.getLocationById(marker.getId()) : null;
    }

    /**
     * Gets the MapStyle object for the map, or null.
     *
     * @return a MapStyle object for the map, or null if there is no style controller.
     */
    public MPMapStyle getMapStyle() {
        TileOverlayManager controller = mapHolder.getTileOverlayManager();
        // The style controller is null until initMapProvider has run.
        return controller == null ? null : controller.getMapStyle();
    }

    /**
     * @return padding in pixels at the bottom of the view.
     */
    public int getMapViewPaddingBottom() {
        return mapPadding.getPadding().getBottom();
    }

    /**
     * @return padding in pixels at the end of the view.
     */
    public int getMapViewPaddingEnd() {
        return mapPadding.getPadding().getEnd();
    }

    /**
     * @return padding in pixels at the start of the view.
     */
    public int getMapViewPaddingStart() {
        return mapPadding.getPadding().getStart();
    }

    /**
     * @return padding in pixels at the top of the view.
     */
    public int getMapViewPaddingTop() {
        return mapPadding.getPadding().getTop();
    }

    /**
     * Will move the map to the passed entity and select its floor
     *
     * @param entity
     */
    public void goTo( MPEntity entity ) {

        if (entity != null) {

            // Point entities move the camera to their position. All other entities fit the camera
            // to their bounds.
            if (entity.isPoint()) {
                CameraMover.moveCameraToPoint(mapHolder.getProviderHolder().getMapProvider(),
                        filterController.controlState.getClusterCache()
                                .getProviderHolder()
                                .getMapProvider()
                                .getCameraOperator()
                                .getCameraPosition(),
                        entity.getPosition(),
                        true,
                        mapHolder.getProviderHolder().getZoom() < 20.0F ?
                                20.0F : 0.0F,
                        0, null);
            } else {
                CameraMover.fitCameraToBounds(mapHolder.getProviderHolder().getMapProvider(), entity.getBounds(), true, 0);
            }

            int floor = entity.getPosition().getFloorIndex();
            // A floor index of Integer.MAX_VALUE is skipped, as is the current floor, so the floor
            // selection stays as it is.
            if (floor != getCurrentFloorIndex() && floor != Integer.MAX_VALUE) {
                // The holder's index is updated before selectFloor, and the selector is then
                // synced by z-index.
                mapHolder.setCurrentFloorIndex(floor);
                selectFloor(floor);

                if (getFloorSelector() != null) {
                    getFloorSelector().setSelectedFloorByZIndex(floor);
                }
            }
        }
    }

    /**
     * @param should Whether the floor selector should be hidden
     */
    public void hideFloorSelector( boolean should ) {
        locationSelector.getFloorSelection().setHidden(should);
    }

    /**
     * @return true if the view model has left its not-initialized state.
     */
    boolean isFilterActive() {
        // Any state above 0, not-initialized, counts as active.
        return filterController.getRenderState() > 0;
    }

    /**
     * Checks whether the floor selector is visible or hidden.
     *
     * @return true, if the floor selector is hidden, else false
     */
    public boolean isFloorSelectorHidden() {
        return locationSelector.getFloorSelection().isHidden();
    }

    /**
     * @return true if user position is being shown.
     * @see #showUserPosition(boolean)
     */
    public boolean isUserPositionShown() {
        return mapHolder.isUserPositionShown();
    }

    /**
     * Restores the state of the view model once its data is past synchronization
     */
    void recoverState() {
        if (filterController == null) {
            return;
        }

        int state = filterController.getRenderState();
        // Any state other than 0 to 3 is restored, which includes states 4 and up.
        if (state != 0 &&
                state != 1 &&
                state != 2 &&
                state != 3) {

            filterController.refreshIfNeeded();
        }
    }

    /**
     * Call this method from your Activity.onDestroy().
     */
    public void onDestroy() {

        // Analytics are flushed first, while the tracker and provider are still intact.
        Analytics.getInstance().flush();

        MPIMapProvider mapProvider = getMapProvider();

        if (mapProvider != null) {
            mapProvider.destroyMap(null);
        }

        // Unregister the location data listener.
        QuadaRix.getInstance().removeLocationDataListener(filterController.locationDataListener);
        // This is marked destroyed so a later init() on this control will not start a sync.
        mapHolder.setDestroyed(true);

        listenerRegistry.clearListeners();

        ClusterCache cache = filterController.controlState.getClusterCache();
        filterController.stopRequested = true;
        filterController.resume();
        if (cache.getProviderHolder().getMapProvider() != null) {
            Preconditions.checkMainThread();
            // Clearing the style on the provider must happen on the main thread.
            cache.getProviderHolder().getMapProvider().setMapStyle(null);
        }

        filterController.destroy();
        configController.reset();

        TileOverlayManager mapStyle = mapHolder.getTileOverlayManager();
        if (mapStyle != null) {
            mapStyle.clear();
        }

        if (locationSelector.getFloorSelection() != null) {
            locationSelector.getFloorSelection().clear();
            // The current building is cleared only when a floor selection exists.
            mapHolder.setCurrentBuilding(null);
        }

        if (mapHolder.getProviderHolder().getMapProvider() != null) {
            // The adapter is detached and the map cleared before the provider reference is
            // dropped.
            mapHolder.getProviderHolder().getMapProvider().setInfoWindowAdapter(null);
            mapHolder.getProviderHolder().getMapProvider().clear();
            mapHolder.getProviderHolder().setMapProvider(null);
        }

        // This resets to not-initialized, so isFilterActive() returns false and recoverState()
        // does nothing.
        filterController.setRenderState(0);

        // Unregistering lets QuadaRix accept another MapControl registration.
        QuadaRix.getInstance().removeMapControl(this);

        // This is cleared last, because earlier steps may still read the context.
        contextRef.clear();
    }

    /**
     * Call this method from your Activity.onLowMemory().
     */
    public void onLowMemory() {
        MPDebugLog.LogW(MapControl.class.getSimpleName(), "EXTERNAL EVENT - onLowMemory");
        // quadaRixInstance is set only by a constructor that passed the readiness checks.
        quadaRixInstance.getComponentCallbacks().onLowMemory();
    }

    /**
     * Call this method from your Activity.onPause().
     */
    public void onPause() {
        MPDebugLog.LogI(MapControl.class.getSimpleName(), "EXTERNAL EVENT - onPause");
        Analytics.getInstance().track(LogEvent.create(LogDomain.APP_LIFE_TIME, Event.ENTERED_BACKGROUND));
    }

    /**
     * Call this method from your Activity.onRestoreInstanceState().
     *
     * @param ignored is not used (could be null).
     */
    public void onRestoreInstanceState( Bundle ignored ) {
        MPDebugLog.LogI(MapControl.class.getSimpleName(), "EXTERNAL EVENT - onRestoreInstanceState");
    }

    /**
     * Call this method from your Activity.onResume().
     */
    public void onResume() {
        MPDebugLog.LogI(MapControl.class.getSimpleName(), "EXTERNAL EVENT - onResume");
    }

    /**
     * Call this method from your Activity.onSaveInstanceState().
     *
     * @param state not used
     */
    public void onSaveInstanceState( Bundle state ) {
        MPDebugLog.LogI(MapControl.class.getSimpleName(), "EXTERNAL EVENT - onSaveInstanceState");
    }

    /**
     * Call this method from your Activity.onStart().
     */
    public void onStart() {

        filterController.resume();

        MPDebugLog.LogI(MapControl.class.getSimpleName(), "EXTERNAL EVENT - onStart");

        Analytics.getInstance().track(LogEvent.create(LogDomain.APP_LIFE_TIME, Event.ENTERED_FOREGROUND));
    }

    /**
     * Call this method from your Activity.onStop().
     */
    public void onStop() {

        filterController.suspended = true;

        MPDebugLog.LogI(MapControl.class.getSimpleName(), "EXTERNAL EVENT - onStop");
    }

    /**
     * Re-loads the current data set (filter) and redraws the map viewport.
     */
    public void refresh() {

        // A refresh that cannot run is only logged, not reported to the caller.
        if (!mapCallbacks.isFiltering()) {
            MPDebugLog.LogI(MapControl.class.getSimpleName(), "MapControl.refresh() was called, but could not be " +
                    "executed");
        }
    }

    /**
     * Removes the specified MPCameraEventListener from the list of listeners that will get notified when a camera event
     * occurs.
     *
     * @param listener {@link MPCameraEventListener}
     */
    public void removeOnCameraEventListener( MPCameraEventListener listener ) {
        listenerRegistry.removeCameraEventListener(listener);
    }

    /**
     * @param list {@link OnFloorUpdateListener}
     */
    public void removeOnFloorUpdateListener( OnFloorUpdateListener list ) {
        listenerRegistry.removeFloorUpdateListener(list);
    }

    /**
     * Sets the control to the specific MPBuilding object.
     *
     * @param selectedBuilding - the building to select.
     * @param shouldCentralize if true the camera moves to the building.
     */
    public void selectBuilding( MPBuilding selectedBuilding, boolean shouldCentralize ) {
        // The building is stored before goTo, so it is current even when the camera does not move.
        mapHolder.setCurrentBuilding(selectedBuilding);
        if (shouldCentralize) {
            goTo(selectedBuilding);
        }
    }

    public void selectFloor( int floor ) {
        locationSelector.selectFloor(floor);
    }

    /**
     * Selects the MPVenue object.
     *
     * @param selectedVenue    MPVenue object to make active.
     * @param shouldCentralize if true the camera moves to the venue.
     */
    public void selectVenue( MPVenue selectedVenue, boolean shouldCentralize ) {
        mapHolder.setCurrentVenue(selectedVenue);
        if (shouldCentralize) {
            goTo(selectedVenue);
        }
    }

    /**
     * Sets a custom {@link MPClusterIconAdapter} to be used for map cluster icons.
     *
     * @param clusterIconAdapter Your custom {@link MPClusterIconAdapter} implementation.
     */
    public void setClusterIconAdapter( MPClusterIconAdapter clusterIconAdapter ) {
        filterController.clusterAdapter = clusterIconAdapter;
    }

    /**
     * Sets a custom floor selector.
     *
     * @param selector custom floor selector
     */
    public void setFloorSelector( MPFloorSelectorInterface selector ) {
        // The selector is set with a null second argument. The registry's floor selector listener
        // is then wired to it, and the view model is told the selector changed.
        locationSelector.getFloorSelection().setFloorSelector(selector, null);
        locationSelector.getFloorSelection().setFloorSelectedListener(listenerRegistry.getFloorChangeHandler());
        filterController.updateBuildingOutline();
    }

    /**
     * Highlights the given locations on the map.
     *
     * @param locations         the list of MPLocation to highlight
     * @param highlightBehavior the highlight settings
     */
    public void setHighlight( List<MPLocation> locations, MPHighlightBehavior highlightBehavior ) {
        // highlightBehavior must not be null because its values are read directly.
        filterController.setLocations(locations, highlightBehavior.getMoveCamera(), highlightBehavior.getAnimationDuration(),
                highlightBehavior.getZoomToFit());
    }

    /**
     * Sets the info-window adapter of the map.
     *
     * @param infoWindowAdapter Your custom {@link IInfoWindowAdapter} implementation.
     */
    public void setInfoWindowAdapter( IInfoWindowAdapter infoWindowAdapter ) {

        // Must run on the main thread. Without a bound provider the adapter is dropped, not
        // stored.
        Preconditions.checkMainThread();

        if (mapHolder.getProviderHolder().getMapProvider() != null) {
            mapHolder.getProviderHolder().getMapProvider().setInfoWindowAdapter(infoWindowAdapter);
        }
    }

    /**
     * Set the font to be used for map labels.
     *
     * @param typeface  the typeface to use, null keeps the current font.
     * @param fontColor the color to use, null keeps the current color
     * @param showHalo  whether to use a font halo behind map labels.
     * @deprecated use setMapLabelFont(Typeface typeface) instead
     */
    @SuppressWarnings({ "unused", "SameParameterValue" })
    @Deprecated( since = "4.3.0" )
    public void setMapLabelFont( Typeface typeface, String fontColor, boolean showHalo ) {
        // A null typeface or color keeps the current static value. showHalo is always applied, and
        // all three are shared by every MapControl.
        if (typeface != null) {
            MPViewModel.sTypeface = typeface;
        }
        if (fontColor != null) {
            MPViewModel.sLabelColor = fontColor;
        }
        MPViewModel.sShowHalo = showHalo;
    }

    /**
     * @deprecated use setMapLabelFont(Typeface typeface) instead
     */
    @Deprecated( since = "4.3.0" )
    public void setMapLabelTextSize( int size ) {
        // This is static, so the size applies process-wide.
        MPViewModel.sLabelTextSize = size;
    }

    /**
     * Sets the padding of the map view.
     *
     * @param left   left padding
     * @param top    top padding
     * @param right  right padding
     * @param bottom bottom padding
     */
    @SuppressWarnings( "unused" )
    public void setMapPadding( int left, int top, int right, int bottom ) {

        // Padding is recorded in mapPadding even without a provider, and the map is then
        // invalidated to redraw.
        if (mapHolder.getProviderHolder().getMapProvider() != null) {
            mapHolder.getProviderHolder().getMapProvider().setPadding(left, top, right, bottom);
        }

        mapPadding.setPadding(new MapPadding(left, top, right, bottom));
        filterController.refreshIfNeeded();
    }

    /**
     * Set a new style to be used by the map.
     *
     * @param mapStyle the map style to apply.
     */
    public void setMapStyle( MPMapStyle mapStyle ) {
        // The style is applied only when the SDK reports ready and a style controller exists.
        if (Preconditions.requireReady()) {
            TileOverlayManager styleController = mapHolder.getTileOverlayManager();
            if (styleController != null) {
                styleController.setMapStyle(mapStyle);
            }
        }
    }

    public void setOnCurrentBuildingChangedListener( OnBuildingFoundAtCameraTargetListener listener ) {
        listenerRegistry.setBuildingFoundListener(listener);
    }

    public void setOnCurrentVenueChangedListener( OnVenueFoundAtCameraTargetListener listener ) {
        listenerRegistry.setVenueFoundListener(listener);
    }

    public void setOnLocationClusterClickListener( OnLocationClusterClickListener listener ) {
        listenerRegistry.setClusterClickListener(listener);
    }

    public void setOnLocationSelectedListener( OnLocationSelectedListener listener ) {
        listenerRegistry.setLocationSelectedListener(listener);
    }

    public void setOnMapClickListener( MPOnMapClickListener mapClickListener ) {
        listenerRegistry.setMapClickListener(mapClickListener);
    }

    public void setOnMarkerClickListener( MPOnMarkerClickListener listener ) {
        listenerRegistry.setMarkerClickListener(listener);
    }

    public void setOnMarkerInfoWindowClickListener( MPOnInfoWindowClickListener listener ) {
        listenerRegistry.setInfoWindowClickListener(listener);
    }

    public void setOnMarkerInfoWindowCloseListener( MPOnInfoWindowClickListener listener ) {
        listenerRegistry.setInfoWindowClickDelegate(listener);
    }

    public void setOnWillUpdateLocationsOnMap( OnWillUpdateLocationsOnMap willUpdateListener ) {
        LocationUpdateQueue.getInstance().setListener(willUpdateListener);
    }

    /**
     * Whether to show the info window when a location is clicked.
     *
     * @param shouldShowInfoWindowOnEmptyPOIClick true if the info window should be shown, false otherwise
     */
    public void showInfoWindowOnClickedLocation( boolean shouldShowInfoWindowOnEmptyPOIClick ) {
        mapPadding.setShowInfoWindowOnClickedLocation(shouldShowInfoWindowOnEmptyPOIClick);
    }

    /**
     * Show user position layer.
     *
     * @param shouldShowUserPosition whether to show the user position layer.
     */
    public void showUserPosition( boolean shouldShowUserPosition ) {
        mapHolder.setShowUserPosition(shouldShowUserPosition);
    }

    private final SelectionCallbacks selectionCallbacks = new SelectionCallbacks() {
        @Override
        public void clearSelection() {
            locationSelector.deselectLocation();
        }

        @Override
        public void selectLocation( MPLocation location, MPSelectionBehavior selectionBehavior ) {
            // Unlike the public selectLocation, this clears the current selection before
            // selecting.
            locationSelector.deselectLocation();
            locationSelector.selectLocation(location, selectionBehavior);
        }

        @Override
        public void selectLocationById( String locationId, MPSelectionBehavior selectionBehavior ) {
            // Selection by id happens only after QuadaRix is initialized. Otherwise the call is
            // a no-op.
            if (QuadaRix.isInitialized()) {
                locationSelector.selectLocation(QuadaRix.getLocationById(locationId), selectionBehavior);
            }
        }

        @Override
        public FloorSelection getFloorSelection() {
            return locationSelector.getFloorSelection();
        }

        @Override
        public OnVenueFoundAtCameraTargetListener getVenueFoundListener() {
            return locationSelector.venueFoundListener;
        }
    };

    public void enableLiveData( String domainType, OnLiveLocationUpdateListener liveLocationListener ) {

        // The controller is created lazily on the first call. The floor update listener is added
        // only then, so it is never registered twice.
        if (liveData == null) {
            liveData = new LiveDataController(controlState, mapCallbacks, locationCallbacks,
                    new WeakReference<>(getContext()));

            listenerRegistry.addFloorUpdateListener(this::onFloorUpdate);
        }

        // A null domainType only creates the controller and subscribes nothing.
        if (domainType != null) {
            LogEvent evt = LogEvent.create(LogDomain.LIVE_DATA, Event.LIVEDATEA_ENABLED_FOR_MAP)
                    .addParameter("domain_type", domainType);

            Analytics.getInstance().track(evt);

            liveData.subscribe(domainType, liveLocationListener);
        }
    }

    /**
     * Will select location by locationId, if QuadaRix is initialized.
     *
     * @param locationId        String the unique ID of the location to select
     * @param selectionBehavior MPSelectionBehavior the selection behavior
     */
    public void selectLocation( String locationId, MPSelectionBehavior selectionBehavior ) {
        if (QuadaRix.isInitialized()) {
            this.locationSelector.selectLocation(QuadaRix.getLocationById(locationId), selectionBehavior);
        }
    }

    /**
     * Will filter locations based on list of locations and show them on map.
     *
     * @param locations      The list of locations that will be shown on the map
     * @param filterBehavior {@link MPFilterBehavior} The filter behavior
     */
    public boolean setFilter( List<MPLocation> locations, MPFilterBehavior filterBehavior ) {

        // getAllowFloorChange is not forwarded here, and no success listener is given. The caller
        // gets applyFilter's result as the return value.
        return filterController.setFilter(locations,
                filterBehavior.getMoveCamera(),
                filterBehavior.getShowInfoWindow(),
                filterBehavior.getAnimationDuration(),
                null,
                filterBehavior.getZoomToFit());
    }
}
