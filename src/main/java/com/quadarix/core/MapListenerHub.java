/*
 * Builds the callbacks through which a map provider reports clicks and camera events, then routes
 * each one to selection, the view controller or the app's listeners. initProviderListeners must
 * run before attachProviderListeners, which hands those callbacks to the provider. It must also
 * run before the ready notification, which sends an IDLE camera event through them. clearListeners
 * detaches everything and stops position updates. Map taps are resolved by a MapTapHandler on the
 * location pool, and its choice is posted back to the main looper. Floor selections pass through
 * dispatchFloorSelected to onFloorChanged, which updates tiles, floor listeners and the view.
 */
package com.quadarix.core;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.models.IOnMapClickListener;
import com.quadarix.core.models.MPCameraEvent;
import com.quadarix.core.models.MPCameraEventListener;
import com.quadarix.core.models.MPIMapProvider;
import com.quadarix.core.models.MPIMarker;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPOnGroundoverlayClickListener;
import com.quadarix.core.models.MPOnInfoWindowClickListener;
import com.quadarix.core.models.MPOnMarkerClickListener;

import java.lang.ref.WeakReference;

final class MapListenerHub {
    private MPCameraEventListener cameraEventListener;
    private OnVenueFoundAtCameraTargetListener venueFoundListener;
    /**
     * Receives selections and clears from map taps, location and marker clicks, ground overlays
     * and extrusions.
     */
    private final MapControl.SelectionCallbacks selectionHandler;
    private OnBuildingFoundAtCameraTargetListener buildingFoundListener;
    private OnFloorSelectedListener floorSelectedListener;
    private OnLocationClusterClickListener clusterClickListener;
    private OnLocationSelectedListener locationSelectedListener;
    private OnMapControlReadyListener mapControlReadyListener;
    /**
     * Extra camera listeners; they receive every event after the view controller gets its share.
     */
    private final ListenerCollectionUnit<MPCameraEventListener> cameraEventListeners;
    private MapControl.MapControlState mapControlHost;
    private MPOnGroundoverlayClickListener groundoverlayClickListener;
    private MPOnExtrusionClickListener extrusionClickListener;
    private MapControl.MapCallbacks viewController;
    private IOnMapClickListener providerMapClickListener;
    private MPOnMarkerClickListener providerMarkerClickListener;
    /**
     * Given to the provider as its info-window click listener; it forwards to
     * infoWindowClickListener.
     */
    private MPOnInfoWindowClickListener providerInfoWindowClickListener;
    /**
     * Given to the provider as its info-window close listener; it forwards to
     * infoWindowClickDelegate.
     */
    private MPOnInfoWindowClickListener providerInfoWindowCloseListener;
    private MPOnMapClickListener mapClickListener;
    private MPOnMarkerClickListener markerClickListener;
    private MPOnInfoWindowClickListener infoWindowClickListener;
    /**
     * Receives info-window close events, not clicks, through providerInfoWindowCloseListener.
     */
    private MPOnInfoWindowClickListener infoWindowClickDelegate;
    private ListenerCollectionUnit<OnFloorUpdateListener> floorUpdateListeners;
    /**
     * Forwards sync errors to the view controller's reportError.
     */
    private final OnSyncDataReadyListener syncDataReadyListener = error -> reportError(error);
    /**
     * Initialized with the hub, so it already exists when the constructor registers it; each
     * position result updates the cluster cache.
     */
    private OnPositionUpdateListener positionUpdateListener = new OnPositionUpdateListener() {
        @Override // com.quadarix.core.OnPositionUpdateListener
        public void onPositioningStarted(MPPositionProvider provider) {
        }

        @Override // com.quadarix.core.OnPositionUpdateListener
        public void onPositionFailed(MPPositionProvider provider) {
        }

        @Override // com.quadarix.core.OnPositionUpdateListener
        public void onPositionUpdate(MPPositionResultInterface result) {
            MapListenerHub.this.mapControlHost.getClusterCache().updatePosition(result);
        }
    };
    /**
     * Turns an MPFloor selection into a call on the index-based floorSelectedListener.
     */
    private final FloorSelectedListener floorChangeHandler = floor -> dispatchFloorSelected(floor);

    FloorSelectedListener getFloorChangeHandler() {
        return this.floorChangeHandler;
    }

    OnSyncDataReadyListener getSyncDataReadyListener() {
        return this.syncDataReadyListener;
    }

    OnMapControlReadyListener getMapControlReadyListener() {
        return this.mapControlReadyListener;
    }

    OnBuildingFoundAtCameraTargetListener getBuildingFoundAtCameraTargetListener() {
        return this.buildingFoundListener;
    }

    OnFloorSelectedListener getFloorSelectedListener() {
        return this.floorSelectedListener;
    }

    OnLocationSelectedListener getLocationSelectedListener() {
        return this.locationSelectedListener;
    }

    OnVenueFoundAtCameraTargetListener getVenueFoundAtCameraTargetListener() {
        return this.venueFoundListener;
    }

    void addCameraEventListener(MPCameraEventListener listener) {
        this.cameraEventListeners.add(listener);
    }

    void removeCameraEventListener(MPCameraEventListener listener) {
        synchronized (this.cameraEventListeners) {
            this.cameraEventListeners.remove(listener);
        }
    }

    void addFloorUpdateListener(OnFloorUpdateListener listener) {
        this.floorUpdateListeners.add(listener);
    }

    void removeFloorUpdateListener(OnFloorUpdateListener l) {
        this.floorUpdateListeners.remove(l);
    }

    /**
     * Detaches every provider callback before dropping references, so the provider stops calling
     * into this hub. The position listener is unregistered before it is nulled, because removal
     * needs the same object.
     */
    void clearListeners() {
        ClusterCache cache = this.mapControlHost.getClusterCache();
        if (cache.getProviderHolder().getMapProvider() != null) {
            MPIMapProvider provider = cache.getProviderHolder().getMapProvider();
            provider.setOnMapClickListener(null);
            provider.setOnMarkerClickListener(null);
            provider.setOnGroundoverlayClickListener(null);
            provider.setOnExtrusionClickListener(null);
            provider.setOnInfoWindowClickListener(null);
            provider.setOnInfoWindowCloseListener(null);
            provider.setOnCameraEventListener(null);
        }
        this.mapControlReadyListener = null;
        this.floorSelectedListener = null;
        this.mapClickListener = null;
        this.markerClickListener = null;
        this.infoWindowClickListener = null;
        this.infoWindowClickDelegate = null;
        this.buildingFoundListener = null;
        this.providerMapClickListener = null;
        this.providerMarkerClickListener = null;
        this.groundoverlayClickListener = null;
        this.extrusionClickListener = null;
        this.providerInfoWindowClickListener = null;
        this.providerInfoWindowCloseListener = null;
        this.cameraEventListener = null;
        this.clusterClickListener = null;
        this.locationSelectedListener = null;
        QuadaRix.getInstance().removePositionListener(this.positionUpdateListener);
        this.positionUpdateListener = null;
    }

    public MapListenerHub(MapControl.MapControlState marker, MapControl.MapCallbacks viewController, MapControl.SelectionCallbacks routeStateListener, WeakReference<Context> contextReference) {
        // The default floor listener is the hub's own onFloorChanged, and no setter replaces it;
        // only clearListeners nulls it.
        this.floorSelectedListener = index -> onFloorChanged(index);
        this.selectionHandler = routeStateListener;
        this.viewController = viewController;
        this.mapControlHost = marker;
        this.cameraEventListeners = new ListenerCollectionUnit<>();
        this.floorUpdateListeners = new ListenerCollectionUnit<>();
        // Registered on the global QuadaRix instance; clearListeners is where it is removed again.
        QuadaRix.getInstance().addPositionListener(this.positionUpdateListener);
    }

    void setInfoWindowClickDelegate(MPOnInfoWindowClickListener listener) {
        this.infoWindowClickDelegate = listener;
    }

    void setMarkerClickListener(MPOnMarkerClickListener l) {
        this.markerClickListener = l;
    }

    void setInfoWindowClickListener(MPOnInfoWindowClickListener l) {
        this.infoWindowClickListener = l;
    }

    void setMapClickListener(MPOnMapClickListener l) {
        this.mapClickListener = l;
    }

    /**
     * Must run before attachProviderListeners and before a ready notification, or null callbacks
     * are attached and the IDLE event calls a null listener.
     */
    void initProviderListeners() {
        this.providerMapClickListener = ll -> handleMapClick(ll);
        this.groundoverlayClickListener = id -> selectLocationById(id);
        this.extrusionClickListener = id -> selectById(id);
        this.providerMarkerClickListener = marker -> onMarkerClick(marker);
        this.providerInfoWindowClickListener = marker -> dispatchUserInfoWindowClick(marker);
        // Close events go to the delegate, while clicks on the line above go to the app's
        // infoWindowClickListener.
        this.providerInfoWindowCloseListener = marker -> dispatchInfoWindowClick(marker);
        this.cameraEventListener = event -> onCameraEvent(event);
    }

    void setVenueFoundListener(OnVenueFoundAtCameraTargetListener l) {
        this.venueFoundListener = l;
    }

    void setMapControlReadyListener(OnMapControlReadyListener l) {
        this.mapControlReadyListener = l;
    }

    void setLocationSelectedListener(OnLocationSelectedListener l) {
        this.locationSelectedListener = l;
    }

    void setClusterClickListener(OnLocationClusterClickListener l) {
        this.clusterClickListener = l;
    }

    void setBuildingFoundListener(OnBuildingFoundAtCameraTargetListener listener) {
        this.buildingFoundListener = listener;
    }

    /**
     * Posts only when a ready listener is waiting and the map control still has a context; the
     * notification runs on the main looper.
     */
    void onError(final MIError error) {
        if (this.mapControlReadyListener != null && this.mapControlHost.mapControl.getContext() != null) {
            ThreadPools.postMainLooper(() -> notifyMapControlReady(error));
        }
    }

    private void reportError(final MIError error) {
        this.viewController.reportError(error);
    }

    // Reports readiness once, then forgets the listener
    private void notifyMapControlReady(MIError error) {
        OnMapControlReadyListener listener = this.mapControlReadyListener;
        if (listener != null) {
            listener.onMapControlReady(this.mapControlHost.mapControl, error);
            this.mapControlReadyListener = null;
            // Sends IDLE through onCameraEvent, which reaches the view controller and every
            // registered camera listener.
            this.cameraEventListener.onCameraEvent(MPCameraEvent.IDLE);
        }
    }

    private void dispatchInfoWindowClick(MPIMarker mPIMarker) {
        MPOnInfoWindowClickListener delegate = this.infoWindowClickDelegate;
        if (delegate != null) {
            delegate.onInfoWindowClick(mPIMarker);
        }
    }

    private void dispatchUserInfoWindowClick(MPIMarker mPIMarker) {
        MPOnInfoWindowClickListener listener = this.infoWindowClickListener;
        if (listener != null) {
            listener.onInfoWindowClick(mPIMarker);
        }
    }

    /**
     * Adapter for ListenerCollectionUnit.invoke, which takes a function returning kotlin.Unit.
     */
    private static kotlin.Unit notifyCameraEvent(MPCameraEvent event, MPCameraEventListener o) {
        o.onCameraEvent(event);
        return kotlin.Unit.INSTANCE;
    }

    private void onCameraEvent(final MPCameraEvent event) {
        // Only the listed events reach the view controller; any other value skips it but still
        // reaches the registered listeners.
        switch (event) {
            case IDLE:
            case MOVE_STARTED_API_ANIMATION:
            case MOVE_STARTED_DEVELOPER_ANIMATION:
            case MOVE_STARTED_GESTURE:
            case ON_MOVE:
            case MOVE_CANCELLED:
                this.viewController.onCameraEvent(event);
                break;
            default:
                break;
        }
        this.cameraEventListeners.invoke(listener -> notifyCameraEvent(event, listener));
    }

    private static kotlin.Unit notifyFloorUpdate(ClusterCache cacheObject, int index, OnFloorUpdateListener o) {
        o.onFloorUpdate(cacheObject.getCurrentBuilding(), index);
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Switches the tile overlay to the new floor first, then passes the current building and index
     * to the floor update listeners, then refreshes the view.
     */
    private void onFloorChanged(int index) {
        TileOverlayManager tileManager = this.mapControlHost.getClusterCache().getTileOverlayManager();
        if (tileManager != null) {
            tileManager.setFloor(index);
        }
        final ClusterCache cacheObject = this.mapControlHost.getClusterCache();
        this.floorUpdateListeners.invoke(listener -> notifyFloorUpdate(cacheObject, index, listener));
        if (cacheObject == null) {
            return;
        }
        this.viewController.refresh(true);
    }

    private void dispatchFloorSelected(MPFloor mpFloor) {
        OnFloorSelectedListener listener = this.floorSelectedListener;
        if (listener != null) {
            listener.onFloorSelected(mpFloor.getFloorIndex());
        }
    }

    void attachProviderListeners(MPIMapProvider iMapProvider) {
        iMapProvider.setOnMapClickListener(this.providerMapClickListener);
        iMapProvider.setOnMarkerClickListener(this.providerMarkerClickListener);
        iMapProvider.setOnGroundoverlayClickListener(this.groundoverlayClickListener);
        iMapProvider.setOnExtrusionClickListener(this.extrusionClickListener);
        iMapProvider.setOnInfoWindowClickListener(this.providerInfoWindowClickListener);
        iMapProvider.setOnInfoWindowCloseListener(this.providerInfoWindowCloseListener);
        iMapProvider.setOnCameraEventListener(this.cameraEventListener);
    }

    private void handleLocationClick(MPLocation mPLocation) {
        onLocationClicked(mPLocation);
    }

    /**
     * Each tap is logged and clears the selection before the null check, so a tap without
     * coordinates still deselects.
     */
    private void handleMapClick(MPLatLng ll) {
        LogEvent mapClickEvent = LogEvent.create(LogDomain.MAP, Event.MAP_CLICKED);
        Analytics.getInstance().track(mapClickEvent);
        this.selectionHandler.clearSelection();
        if (ll == null) {
            return;
        }
        // The tap becomes the provider holder's center, and the handler is given it back from
        // there.
        this.mapControlHost.getClusterCache().getProviderHolder().setCenter(ll);
        ClusterCache cache = this.mapControlHost.getClusterCache();
        if (cache.getProviderHolder().getMapProvider() == null) {
            return;
        }
        // Runs on the location pool; a location it picks is posted to the main looper by
        // postLocationClick, and mapClickListener sees the candidates first.
        MapTapHandler handler = new MapTapHandler(cache.getProviderHolder().getCenter(), cache.getProviderHolder().getMapProvider().getCameraOperator().getProjection(),
                location -> postLocationClick(location),
                this.mapControlHost.mapControl.getContext(), cache.getCurrentFloorIndex(),
                this.viewController.getLocationList(), this.mapClickListener);
        ThreadPools.postLocation(handler);
    }

    private boolean onMarkerClick(MPIMarker marker) {
        // Route and special markers are matched by id before any location lookup.
        String id = marker.getId();
        if (id != null) {
            switch (id) {
                case "END_MARKER":
                // Start and end markers go to the view controller's listener for that id; without
                // one they fall through to the generic handling below.
                case "START_MARKER": {
                    MPOnMarkerClickListener fixedMarkerListener = this.viewController.getMarkerClickListener(id);
                    if (fixedMarkerListener != null) {
                        fixedMarkerListener.onMarkerClick(marker);
                        return true;
                    }
                    break;
                }
                // A marker with this id is consumed with no action.
                case "-<MIBD>-":
                    return true;
                default:
                    break;
            }
        }
        MPLocation selectedLocation = QuadaRix.getLocationById(id);
        // Cluster markers carry the LocationCluster class name in their id; an id with no cached
        // cluster falls through to the generic handling.
        if (id != null && id.contains(LocationCluster.class.getSimpleName())) {
            final LocationCluster cluster = this.mapControlHost.getClusterCache().getCluster(id);
            if (cluster != null) {
                OnLocationClusterClickListener clusterListener = this.clusterClickListener;
                // The app's cluster listener consumes the click by returning true; otherwise the
                // camera moves to the cluster.
                if (clusterListener == null || !clusterListener.onLocationClusterClick(cluster.getCenter(), cluster.getLocations())) {
                    Context context = this.mapControlHost.mapControl.getContext();
                    new DisplayScale(context);
                    WindowManager wm = (WindowManager) context.getSystemService("window");
                    Point windowSize;
                    // API 31 and later read the current window bounds; older versions use the
                    // default display size.
                    if (Build.VERSION.SDK_INT >= 31) {
                        Rect bounds = wm.getCurrentWindowMetrics().getBounds();
                        windowSize = new Point(bounds.width(), bounds.height());
                    } else {
                        Display display = wm.getDefaultDisplay();
                        windowSize = new Point();
                        display.getSize(windowSize);
                    }
                    // The margin is 10% of the smaller window side; a 1080 by 2400 window gives
                    // min(108, 240) = 108 pixels.
                    final int margin = (int) Math.min(windowSize.x * 0.1d, windowSize.y * 0.1d);
                    if (this.mapControlHost.mapControl.getMapProvider() != null) {
                        ThreadPools.postMainLooper(() -> animateToCluster(cluster, margin));
                    }
                }
                return true;
            }
        } else if (selectedLocation != null) {
            // For a known location, the app's marker listener gets the first chance; if it
            // consumes the click, only the analytics event is logged and nothing is selected.
            MPOnMarkerClickListener markerListener = this.markerClickListener;
            if (markerListener != null && markerListener.onMarkerClick(marker)) {
                LogEvent mapClickEvent = LogEvent.create(LogDomain.MAP, Event.MAP_CLICKED).addParameter("location_type", selectedLocation.getType());
                Analytics.getInstance().track(mapClickEvent);
                return true;
            }
        }
        // Otherwise the location is selected through onLocationClicked; ids that match no location
        // go to the app's marker listener, whose answer is returned.
        if (selectedLocation != null) {
            onLocationClicked(selectedLocation);
            return true;
        }
        MPOnMarkerClickListener markerListener = this.markerClickListener;
        if (markerListener != null) {
            return markerListener.onMarkerClick(marker);
        }
        return false;
    }

    private void animateToCluster(LocationCluster cluster, int margin) {
        // Animates to the cluster bounds with a duration argument of 1000 and the margin as
        // padding, then refreshes the view when FINISHED arrives.
        this.mapControlHost.mapControl.getMapProvider().getCameraOperator().animateCamera(cluster.getBounds(), 1000, margin, event -> onCameraFinished(event));
    }

    private void onCameraFinished(MPCameraEvent cameraEvent) {
        if (cameraEvent == MPCameraEvent.FINISHED) {
            this.viewController.refresh(true);
        }
    }

    /**
     * A null location does nothing but is still reported as handled. The info window opens only
     * for a non-excluded location when the map view state allows it, and the camera moves at once
     * with floor change allowed.
     */
    boolean onLocationClicked(MPLocation location) {
        if (location != null) {
            LogEvent mapClickEvent = LogEvent.create(LogDomain.MAP, Event.MAP_CLICKED).addParameter("location_type", location.getType());
            Analytics.getInstance().track(mapClickEvent);
            boolean showInfoWindow = !location.excluded && this.mapControlHost.getMapViewState().isShowInfoWindowOnClick();
            this.selectionHandler.selectLocation(location, new MPSelectionBehavior.Builder().setMoveCamera(true).setShowInfoWindow(showInfoWindow).setAnimationDuration(0).setZoomToFit(false).setAllowFloorChange(true).build());
        }
        return true;
    }

    /**
     * Posts the selection to the main looper because the tap handler runs on the location pool;
     * MapTapHandler does not read the false result.
     */
    private boolean postLocationClick(final MPLocation location) {
        ThreadPools.postMainLooper(() -> handleLocationClick(location));
        return false;
    }

    /**
     * Extrusion clicks and ground overlay clicks both select by id with the default behavior.
     */
    private void selectById(String id) {
        this.selectionHandler.selectLocationById(id, MPSelectionBehavior.DEFAULT);
    }

    private void selectLocationById(String id) {
        this.selectionHandler.selectLocationById(id, MPSelectionBehavior.DEFAULT);
    }
}
