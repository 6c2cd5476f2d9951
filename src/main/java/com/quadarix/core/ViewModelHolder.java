/*
 * Coordinates a map control's filtered and highlighted locations, camera moves, floor selector,
 * watermark and background refresh loop. setFilter validates input and starts a worker thread that
 * hands the locations to the ClusterCache; finishFilter then runs on the main looper, sets render
 * state 6 and asks for a refresh. refreshIfNeeded and requestRefresh build a renderer config on
 * the main looper and store it as pendingTask, which refreshLoop, running on its own LooperThread,
 * posts to the render pool with backoff. An integer render state under stateLock gates refreshing:
 * below 4 nothing refreshes, and deferred requests are replayed on the next switch to 4.
 */
package com.quadarix.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.models.MPCameraEvent;
import com.quadarix.core.models.MPICameraOperator;
import com.quadarix.core.models.MPIMapProvider;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;
import com.quadarix.core.models.MPOnMarkerClickListener;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

class ViewModelHolder {

    /**
     * Reused list handed to the ClusterCache by onFilterReset; it is created there only when the
     * cache reports no filter yet.
     */
    ArrayList<MPLocation> filteredLocations;
    final ArrayList<MPLocation> visibleLocations = new ArrayList<>();
    MPClusterIconAdapter clusterAdapter;

    /**
     * Guards renderState, so a state change and its pending-refresh check in setRenderState happen
     * together.
     */
    private final Object stateLock = new Object();
    /**
     * Monitor for the refresh loop: it guards pendingTask, and every wait in refreshLoop and every
     * notifyAll that wakes it uses this object.
     */
    private final Object taskLock = new Object();
    /**
     * Exposed through getMarkerClickListeners and emptied by destroy.
     */
    private final HashMap<String, MPOnMarkerClickListener> markerClickListeners;
    final MapControl.MapControlState controlState;
    /**
     * Supplies the floor selection and the venue-found listener used by camera events, floor
     * selector setup and info windows.
     */
    private final MapControl.SelectionCallbacks routeStateListener;
    /**
     * Attached to the floor selector in addFloorSelector; forwards selections to the listener held
     * by locationCallbacks.
     */
    private final FloorSelectedListener floorListener;

    /**
     * Passes each position update into the ClusterCache; registered in onQuadaRixReady and removed
     * in destroy.
     */
    private final OnPositionUpdateListener positionListener =
            new OnPositionUpdateListener() {
                @Override
                public void onPositionUpdate(MPPositionResultInterface result) {
                    controlState.getClusterCache().updatePosition(result);
                }

                @Override
                public void onPositionFailed(MPPositionProvider provider) {
                }

                @Override
                public void onPositioningStarted(MPPositionProvider provider) {
                }
            };

    /**
     * Delay refreshLoop waits between iterations: reset to 1000 ms after a queued task is posted,
     * and doubled up to 4000 ms when the loop is woken early with nothing queued.
     */
    long                   backoffMs = 1000L;
    /**
     * Set by startRenderLoop so refreshLoop is posted only on the first request.
     */
    boolean                renderLoopStarted = false;
    /**
     * refreshLoop leaves its outer loop once this is true; volatile because the loop thread reads
     * it.
     */
    volatile boolean       stopRequested = false;
    /**
     * While true, refreshLoop blocks on taskLock; resume clears it and wakes the loop.
     */
    volatile boolean       suspended = false;
    /**
     * True from the moment refreshLoop submits work until a completion callback (notifyRefreshDone
     * or notifyResumed) clears it, so the loop does not submit another while one is running.
     */
    AtomicBoolean          refreshing = new AtomicBoolean(false);
    /**
     * Latest task built by startRefresh; a newer call replaces one the loop has not taken yet, and
     * refreshLoop takes and clears it under taskLock.
     */
    private MapViewRefreshTask pendingTask;
    /**
     * Copied from setFilter and read later by finishFilter to decide whether the selected info
     * window is shown again.
     */
    private boolean singleLocationFilter;
    /**
     * Set when a refresh is asked for in a state that defers it; setRenderState runs the refresh
     * and clears this on the next change to state 4.
     */
    private boolean refreshPending;
    private final MapControl.LocationCallbacks locationCallbacks;
    /**
     * Worker started by the latest setFilter; a newer setFilter or destroy interrupts it, so its
     * locations are dropped if it has not yet reached the cache.
     */
    private Thread filterThread;
    private View watermarkView;
    private ImageView watermarkImage;
    /**
     * Watermark margins from the layout, captured once at inflation so padding is added to them
     * and not to already padded values.
     */
    private int origMarginStart;
    private int origMarginTop;
    private int origMarginEnd;
    private int origMarginBottom;

    /**
     * Time of the last ON_MOVE event that updated zoom and refreshed, used to limit those to one
     * per 250 ms.
     */
    private long          lastMoveMillis;

    /**
     * Thread that runs the refresh loop off the main thread.
     */
    private final LooperThread renderLoop;
    /**
     * Filled by setLocations; clearHighlights calls updateState(3, true) on each entry and then
     * empties it.
     */
    private final ArrayList<MPLocation> highlightedLocations = new ArrayList<>();

    /**
     * Show filtered locations on map and center camera
     *
     * @param locations List of locations to be shown on map
     * @param moveCamera Should the camera move to the map locations
     * @param singleLocationFilter If true, the selection is not refreshed when the single filtered location is the selected one
     * @param durationMs Animation time for camera movement
     * @param callback Callback for camera animation
     * @param move2d Passed on to the camera movement
     * @return false if the filter could not be applied
     */
    boolean setFilter(final List<MPLocation> locations, final boolean moveCamera, final boolean singleLocationFilter, final int durationMs, MPSuccessListener callback, boolean move2d){

        Context context = controlState.mapControl.getContext();
        final ClusterCache mapHolder = controlState.getClusterCache();

        // Each early return reports onFailure and returns false before any state changes, so the
        // render state and filter thread are left as they were.
        if (context == null) {
            MPDebugLog.LogE("a4", "setFilter() - Context is null");
            if (callback != null) {
                callback.onFailure();
            }
            return false;
        }

        if (mapHolder.getProviderHolder().getMapProvider() == null) {
            MPDebugLog.LogE("a4", "setFilter() - Map is null");
            if (callback != null) {
                callback.onFailure();
            }
            return false;
        }

        // A negative duration is reported as a failure through the same path as the checks above.
        if (!Preconditions.checkArgument(durationMs >= 0, "durationMs can't be negative")) {
            if (callback != null) {
                callback.onFailure();
            }
            return false;
        }

        // Clear possible null location objects
        locations.removeAll(Collections.singletonList(null));

        // The null removal above edits the caller's list in place, so a list that does not support
        // removal would throw. Switching to state 4 lets refreshIfNeeded run during the new filter
        // and replays any deferred refresh.
        this.singleLocationFilter = singleLocationFilter;
        setRenderState(4);

        // Interrupting the previous worker makes it skip its hand-off to the ClusterCache if it
        // has not reached that check yet, so older results do not replace newer ones.
        Thread thread = filterThread;
        if (thread != null && thread.isAlive()) {
            filterThread.interrupt();
            MPDebugLog.LogW("a4", "setFilter() - Interrupted");
        }

        // With camera movement, success is reported once the move has been issued on the main
        // looper; otherwise it is reported at once, before the locations reach the cache. An empty
        // list never moves the camera.
        if (mapHolder.getProviderHolder().getMapProvider() != null && !locations.isEmpty() && moveCamera) {
            MPLatLngBounds.Builder builder = new MPLatLngBounds.Builder();
            for (MPLocation l : locations) {
                builder.include(l.getPoint().getLatLng());
            }
            ThreadPools.postMainLooper(() -> moveCameraThen(mapHolder, builder, moveCamera, durationMs, move2d, callback));
        } else if (callback != null) {
            callback.onSuccess();
        }

        // The worker calls setLocationsOnMainThread, which passes the list to the cache on this
        // worker thread and then posts finishFilter to the main looper.
        Runnable runnable = () -> dispatchLocations(locations);
        (filterThread = new Thread(runnable)).start();
        return true;
    }

    /**
     * Highlight locations on map and optionally center camera on them
     *
     * @param locations List of locations to be highlighted on map
     * @param moveCamera Should the camera move to the locations
     * @param durationMs Animation time for camera movement
     * @param move2d Passed on to the camera movement
     */
    void setLocations(final List<MPLocation> locations, final boolean moveCamera, final int durationMs, boolean move2d){

        final ClusterCache h = this.controlState.getClusterCache();

        // Existing highlights are cleared first, which also requests a refresh, so each call
        // replaces the highlighted set instead of adding to it.
        if (!this.highlightedLocations.isEmpty()) {
            clearHighlights();
        }

        // A null ClusterCache skips only the camera move; the highlight states below are still
        // applied.
        if (!locations.isEmpty() && moveCamera && h != null) {
            final MPLatLngBounds.Builder builder = new MPLatLngBounds.Builder();
            for (MPLocation l : locations) {
                builder.include(l.getPoint().getLatLng());
            }

            ThreadPools.postMainLooper(() -> moveCamera(h,builder,moveCamera,durationMs, move2d));
        }

        // Each location gets updateState(3, false) and is remembered for clearHighlights; no
        // refresh is requested here.
        for (MPLocation l : locations) {
            l.updateState(3, false);
            this.highlightedLocations.add(l);
        }

    }

    /**
     * Find the venue closest to the current camera target position.
     * @param callback Mandatory callback listener
     */
    void findVenueAtCameraTarget(final OnVenueFoundAtCameraTargetListener callback) {
        MPIMapProvider mp = this.controlState.getClusterCache().getProviderHolder().getMapProvider();
        MPLatLngBounds viewport;
        // A projection that is not ready throws IllegalStateException; the viewport then stays
        // null, and the callback gets null below.
        try {
            viewport = mp.getCameraOperator().getProjection().getVisibleRegion().latLngBounds;

        } catch (IllegalStateException exc) {
            MPDebugLog.LogE("a4", "IllegalStateException caught: " + exc.getMessage());
            viewport = null;
        }
        MPLatLng map_center = mp.getCameraOperator().getCameraPosition().getTarget();
        // A target at exactly (0, 0) returns without calling the callback at all.
        if ((map_center.getLat() == 0) && (map_center.getLng() == 0)) {
            return;
        }

        MPVenue result = null;
        MPVenueCollection allVenues = QuadaRix.getInstance().getVenuesCached();
        // result stays null, and the callback still receives it, when no venues are cached, the
        // viewport is unknown or no venue lies within the visible bounds.
        if ((allVenues != null) && (viewport != null)) {

            List<MPVenue> venuesInVisibleRegion = allVenues.getVenuesInBounds(viewport);
            if (venuesInVisibleRegion != null && !venuesInVisibleRegion.isEmpty()) {

                // Only venues inside the visible bounds are candidates, so a nearer venue just off
                // screen is not picked.
                result = MPVenueCollection.getVenueClosestToCameraTarget(map_center, venuesInVisibleRegion);
            }
        }
        callback.onVenueFoundAtCameraTargetListener(result);
    }

    /**
     * Handles a camera event by updating the floor selection zoom, finding the venue at the camera target and refreshing the map.
     */
    void onCameraEvent(MPCameraEvent event) {
        ClusterCache h = this.controlState.getClusterCache();
        if (h.getProviderHolder().getMapProvider() == null) {
            return;
        }

        // Camera position and projection are refreshed even when rendering is off, so later reads
        // see the current camera.
        h.getProviderHolder().refreshCameraPosition();
        h.getProviderHolder().refreshProjection();

        // A zoom of 0 is not passed to the floor selection.
        float zoom = h.getProviderHolder().getCameraPosition().getZoom();

        // Below state 4 only the cached camera data is updated.
        if (!isRendering()) return;

        boolean findBuildingAndUpdateZoom = false;

        boolean findVenue = true; // default value

        // Gesture starts do nothing more; animation starts update zoom and refresh; ON_MOVE does
        // so at most every 250 ms; every other event also looks up the venue at the camera target.
        switch (event) {
            case MOVE_STARTED_GESTURE: {
                findVenue = false;
                break;
            }
            case MOVE_STARTED_DEVELOPER_ANIMATION:
            case MOVE_STARTED_API_ANIMATION: {
                findVenue = false;
                findBuildingAndUpdateZoom = true;
                break;
            }
            case ON_MOVE: {
                long now = System.currentTimeMillis();
                long delta = now - lastMoveMillis;
                // Example: with lastMoveMillis at 1000, a move at 1100 (delta 100) is skipped, and
                // one at 1300 (delta 300) acts and becomes the new mark.
                if (delta > 250L) {
                    lastMoveMillis = now;
                    findBuildingAndUpdateZoom = true;
                }
                findVenue = false;
                break;
            }
            default: {
                findBuildingAndUpdateZoom = true;
                break;
            }
        }

        if (findBuildingAndUpdateZoom) {

            if (zoom != 0.0f) {
                routeStateListener.getFloorSelection().setZoom(zoom);
            }
        }

        if (findVenue) {
            if (QuadaRix.getInstance().getVenuesCached() != null) {
                findVenueAtCameraTarget(routeStateListener.getVenueFoundListener());
            }
        }

        // Only events that updated the zoom ask for a refresh.
        if (findBuildingAndUpdateZoom) {
            refreshIfNeeded();
        }
    }

    /**
     * Called by locationDataListener. Returns false when the map view is busy; otherwise it acts
     * by render state and returns true only in state 4, where the refresh is requested at once.
     * State 6 refreshes and also marks a refresh pending; states 2, 5 and 7 only mark it pending
     * for the next switch to 4; states 0, 1 and 3 do nothing.
     */
    boolean tryRefresh() {
        boolean busy = this.controlState.getMapViewState().isBusy();
        if (busy) {
            return false;
        }

        boolean refreshDone = false;
        switch (this.getRenderState()) {
            case 4:
                refreshIfNeeded();
                refreshDone = true;
                break;
            case 6:
                refreshIfNeeded();
                this.refreshPending = true;
                break;
            case 2:
            case 5:
            case 7:
                // Redo frame as soon as current filter is done.
                this.refreshPending = true;
                break;
            default:
                break;
        }
        return refreshDone;
    }

    /**
     * Calls updateState(3, true) on each highlighted location, empties the list and asks for a
     * refresh, which refreshIfNeeded still skips below state 4.
     */
    void clearHighlights() {
        for (MPLocation l : this.highlightedLocations) {
            l.updateState(3, true);
        }
        this.highlightedLocations.clear();
        refreshIfNeeded();
    }

    void onMapViewReady() {
        // Must run on the main thread. Without a context or a ready SDK nothing happens and the
        // render state stays as it was.
        Preconditions.checkMainThread();
        if ((controlState.mapControl.getContext() != null) && QuadaRix.isReady()) {
            ArrayList<MPLocation> locations = new ArrayList<>();

            ClusterCache h = this.controlState.getClusterCache();
            // The cache gets a fresh empty list, the selected info window is shown again, and the
            // switch to 4 allows the refresh that follows.
            h.setLocations(locations);
            showInfoWindowForSelected();

            setRenderState(4);

            refreshIfNeeded();
        }
    }

    void onSyncChanged(boolean isNext) {
        this.controlState.getClusterCache();
    }

    HashMap<String, MPOnMarkerClickListener> getMarkerClickListeners() {
        return this.markerClickListeners;
    }

    /**
     * Returns null before setView, once the view has been collected, or after removeWatermark
     * clears the reference.
     */
    View getView() {
        return this.mapViewRef.get();
    }

    final int getRenderState() {
        synchronized (stateLock) {
            return renderState;
        }
    }

    /**
     * States 0 to 3 count as not rendering, the same threshold refreshIfNeeded uses; 4 and above,
     * including 5, 6 and 7, count as rendering.
     */
    boolean isRendering() {
        switch (this.getRenderState()) {
            case 0:
            case 1:
            case 2:
            case 3:
                return false;
            default:
                return true;
        }
    }

    /**
     * Runs on the main looper through addWatermark. The first call inflates the watermark, aligns
     * the image to the end side (FIT_END for LTR, FIT_START for RTL), records its original margins
     * and adds it to the map view; later calls reuse the cached view and only reapply padding.
     */
    private void setupWatermark(Context context) {
        ViewGroup.MarginLayoutParams params;
        // if we havent cached a watermark view, create one.
        if (watermarkView == null) {
            watermarkView = LayoutInflater.from(context).inflate(R.layout.misdk_control_watermark, null, false);
            watermarkImage = watermarkView.findViewById(R.id.mp_watermark);

            int layoutDirection = context.getResources().getConfiguration().getLayoutDirection();
            if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                watermarkImage.setScaleType(ImageView.ScaleType.FIT_END);
            } else if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                watermarkImage.setScaleType(ImageView.ScaleType.FIT_START);
            }

            params = (ViewGroup.MarginLayoutParams) watermarkImage.getLayoutParams();
            origMarginStart = params.getMarginStart();
            origMarginTop = params.topMargin;
            origMarginEnd = params.getMarginEnd();
            origMarginBottom = params.bottomMargin;

            if (this.mapViewRef != null) {
                ((ViewGroup) this.mapViewRef.get()).addView(watermarkView);
            }
        } else {
            params = (ViewGroup.MarginLayoutParams) watermarkImage.getLayoutParams();
        }

        // Apply current padding.
        MapPadding padding = controlState.getMapViewState().getPadding();
        // Each margin is original plus padding: an original start of 16 with padding 40 gives 56,
        // and a later padding of 10 gives 26, not 66.
        params.setMarginStart(origMarginStart + padding.getStart());
        params.topMargin = origMarginTop + padding.getTop();
        params.setMarginEnd(origMarginEnd + padding.getEnd());
        params.bottomMargin = origMarginBottom + padding.getBottom();

        // Setting the params again makes the view lay out with the changed margins.
        watermarkImage.setLayoutParams(params);
    }

    /**
     * Runs on the worker thread from setFilter. It hands locations to the cache only when a
     * context and provider exist and the thread has not been interrupted by a newer setFilter or
     * destroy, then posts finishFilter; if any check fails, finishFilter never runs and the render
     * state stays 4.
     */
    private void setLocationsOnMainThread(final List<MPLocation> locations){
        Context context = this.controlState.mapControl.getContext();
        final ClusterCache h = this.controlState.getClusterCache();

        if (context != null && h.getProviderHolder().getMapProvider() != null && !Thread.currentThread().isInterrupted()) {
            h.setLocations(locations);
            ThreadPools.postMainLooper(()-> finishFilter(locations,h));
        }
    }

    /**
     * Runs on the main looper, so the provider is checked again in case it is gone by the time the
     * posted call runs.
     */
    private static void moveCamera(ClusterCache h, MPLatLngBounds.Builder b, boolean m, int dur, boolean move2d) {
        if(h.getProviderHolder().getMapProvider() != null) {
            CameraMover.moveCameraToBounds(h.getProviderHolder().getMapProvider(), b.build(), 0, m, dur, null, move2d);
        }
    }

    /**
     * Same as moveCamera, then reports onSuccess, which happens even when the provider is gone and
     * no move is made.
     */
    private static void moveCameraThen(ClusterCache h,
                                MPLatLngBounds.Builder b,
                                boolean m,
                                int dur,
                                boolean move2d,
                                MPSuccessListener callback) {
        if(h.getProviderHolder().getMapProvider() != null) {
            CameraMover.moveCameraToBounds(h.getProviderHolder().getMapProvider(), b.build(), 0, m, dur, null, move2d);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Adds the default floor selector on the main looper only when none exists and it is not
     * hidden.
     */
    private void ensureFloorSelector(){
        if(controlState.getFloorSelector() == null && !controlState.mapControl.isFloorSelectorHidden()) {
            ThreadPools.postMainLooper(this::addFloorSelector);
        }
    }

    /**
     * Runs on the main looper from requestRefresh. It builds a renderer config from the current
     * projection and solution settings and leaves the task in pendingTask for refreshLoop instead
     * of posting it.
     */
    private void startRefresh(){
        Reference<DisplayRuleResolver> dp = QuadaRix.getInstance().getDisplayRulesRef();
        // Without a provider, display rules or camera operator no task is stored and nothing wakes
        // the loop from here, so the loop falls back to its own startViewRefresh after a full
        // backoff.
        if (controlState.mapControl.getMapProvider() == null || dp.get() == null) {
            return;
        }
        MPICameraOperator op = controlState.mapControl.getMapProvider().getCameraOperator();

        if (op == null) return;

        MPMapRendererConfig.Builder builder = new MPMapRendererConfig.Builder()
                .setProjection(op.getProjection())
                .setSelectionDisplayRule(dp.get().getDisplayRule(MPSolutionDisplayRule.SELECTION_HIGHLIGHT));
        // Each setting has a fallback when no solution is loaded: default collision handling,
        // clustering and every enable flag off, and opacities of 1.0.
        MPSolution solution = QuadaRix.getSolution();
        builder = builder.setCollisionHandling(solution == null ? CollisionHandlingDefaults.DEFAULT : solution.getConfig().getCollisionHandlingOrDefault());
        MPSolution solution1 = QuadaRix.getSolution();
        builder = builder.setClusteringEnabled(solution1 != null && solution1.getConfig().getEnableClusteringOrDefault().booleanValue());
        MPSolution solution2 = QuadaRix.getSolution();
        builder = builder.setWallOpacity(Double.valueOf(solution2 == null ? 1.0
                : solution2.getConfig().getSettings3D().getWallOpacity().floatValue()));
        MPSolution solution3 = QuadaRix.getSolution();
        builder = builder.setExtrusionOpacity(Double.valueOf(solution3 != null
                ? solution3.getConfig().getSettings3D().getExtrusionOpacity().floatValue() : 1.0));
        MPSolution solution4 = QuadaRix.getSolution();
        builder = builder.setExtrusionsEnabled(Boolean.valueOf(solution4 != null && solution4.is2DWallsEnabled()));
        MPSolution solution5 = QuadaRix.getSolution();
        builder = builder.setWallsEnabled(solution5 != null && solution5.is3DWallsEnabled());
        MPSolution solution6 = QuadaRix.getSolution();
        MPMapRendererConfig config = builder
                .setIconsEnabled(Boolean.valueOf(solution6 != null && solution6.is3DExtrusionsEnabled()))
                .build();

        // The task's completion runnable calls notifyResumed, which clears refreshing so the loop
        // may submit again.
        MapViewRefreshTask task = new MapViewRefreshTask(
                config,
                this,
                () -> notifyResumed(),
                this.controlState,
                QuadaRix.getInstance().getDisplayRulesRef()
        );

        // schedule
        synchronized (taskLock) {
            // Replacing pendingTask drops any task the loop has not taken yet; notifyAll cuts the
            // loop's backoff wait short so it picks this one up.
            this.pendingTask = task;
            taskLock.notifyAll();
        }
    }

    /**
     * Runs on the main looper; attaches a new default selector to the map view and routes its
     * selections to floorListener, then calls updateBuildingOutline even when there is no context.
     */
    private void addFloorSelector(){

        Context context = controlState.mapControl.getContext();
        if (context != null) {
            MPDefaultFloorSelector fs = new MPDefaultFloorSelector(context);
            FloorSelection floorSelection = this.routeStateListener.getFloorSelection();
            floorSelection.attach(fs, (ViewGroup) this.mapViewRef.get());
            floorSelection.setFloorSelectedListener(this.floorListener);
        }
        updateBuildingOutline();
    }

    /**
     * Posted by refreshLoop when no pendingTask arrived during a full backoff. It builds the same
     * config as startRefresh but posts the task straight to the render pool with notifyRefreshDone
     * as completion; with no provider it calls notifyRefreshDone at once so the loop's refreshing
     * flag does not stay set.
     */
    private void  startViewRefresh(WeakReference<DisplayRuleResolver> displayRulesRef) {
        if (this.controlState.mapControl.getMapProvider() == null) {
            this.notifyRefreshDone();
            return;
        }
        MPMapRendererConfig.Builder builder = new MPMapRendererConfig.Builder()
                .setProjection(this.controlState.mapControl.getMapProvider().getCameraOperator().getProjection())
                .setSelectionDisplayRule(displayRulesRef.get().getDisplayRule(MPSolutionDisplayRule.SELECTION_HIGHLIGHT));
        MPSolution solution = QuadaRix.getSolution();
        builder = builder.setCollisionHandling(solution == null ? CollisionHandlingDefaults.DEFAULT : solution.getConfig().getCollisionHandlingOrDefault());
        MPSolution solution1 = QuadaRix.getSolution();
        builder = builder.setClusteringEnabled(solution1 != null && solution1.getConfig().getEnableClusteringOrDefault().booleanValue());
        MPSolution solution2 = QuadaRix.getSolution();
        builder = builder.setWallOpacity(Double.valueOf(solution2 == null ? 1.0
                : solution2.getConfig().getSettings3D().getWallOpacity().floatValue()));
        MPSolution solution3 = QuadaRix.getSolution();
        builder = builder.setExtrusionOpacity(Double.valueOf(solution3 != null
                ? solution3.getConfig().getSettings3D().getExtrusionOpacity().floatValue() : 1.0));
        MPSolution solution4 = QuadaRix.getSolution();
        builder = builder.setExtrusionsEnabled(Boolean.valueOf(solution4 != null && solution4.is2DWallsEnabled()));
        MPSolution solution5 = QuadaRix.getSolution();
        builder = builder.setWallsEnabled(solution5 != null && solution5.is3DWallsEnabled());
        MPSolution solution6 = QuadaRix.getSolution();
        MPMapRendererConfig config = builder
                .setIconsEnabled(Boolean.valueOf(solution6 != null && solution6.is3DExtrusionsEnabled()))
                .build();

        ThreadPools.postRender(new MapViewRefreshTask(
                config,
                this,
                () -> this.notifyRefreshDone(),
                this.controlState,
                QuadaRix.getInstance().getDisplayRulesRef()
        ));
    }

    private void dispatchLocations(List locations) {
        this.setLocationsOnMainThread(locations);
    }

    /**
     * Runs on the main looper after the worker has handed the list to the cache.
     */
    private void finishFilter(List list, ClusterCache h) {
        // Only update current selection (If required)
        int locationCount = list.size();
        boolean goToInfoWindow = true;

        // Check if selected location is the single new location, if so, refreshing is not needed
        if (h.getSelectedLocation() != null && this.singleLocationFilter && locationCount == 1) {
            MPLocation location = (MPLocation) list.get(0);
            if (h.getSelectedLocation().getIndex() == location.getIndex()) {
                goToInfoWindow = false;
            }
        }

        if (goToInfoWindow) {
            showInfoWindowForSelected();
        }

        // State 6 makes tryRefresh refresh now and also mark a refresh pending for the next switch
        // to 4.
        setRenderState(6);
        refreshIfNeeded();
    }

    /**
     * Starts in state 1, so nothing refreshes until onMapViewReady, onFilterReset or setFilter
     * switches to 4. The LooperThread is created here, but refreshLoop is posted to it only by the
     * first requestRefresh.
     */
    ViewModelHolder(MapControl.MapControlState mapControls, MapControl.LocationCallbacks callbacks, MapControl.SelectionCallbacks ctx) {
        this.controlState = mapControls;
        this.locationCallbacks = callbacks;
        this.routeStateListener = ctx;
        this.floorListener = new ViewModelHolder.FloorListenerAdapter(callbacks);
        setRenderState(1);

        this.renderLoop = new LooperThread("MISDKRenderLoop" + this);

        this.markerClickListeners = new HashMap<>();

        this.refreshPending = false;
        this.locationCallbacks.initProviders();

        this.onSyncChanged(true);
    }

    /**
     * No-op when the state is unchanged. Entering 4 with refreshPending set runs refreshIfNeeded
     * while holding stateLock, which is reentrant so its getRenderState call does not block, then
     * clears the flag. Example: tryRefresh in state 5 sets the flag, and a later setFilter's
     * switch to 4 replays that refresh.
     */
    void setRenderState(int state) {
        synchronized (stateLock) {
            if (state != this.renderState) {
                this.renderState = state;

                /*  --- Post-change actions --- */
                if (state == 4 && refreshPending) {
                    refreshIfNeeded();
                    refreshPending = false;
                }
            }

        }
    }

    /**
     * Held weakly so this holder does not keep the view alive; it starts as an empty reference.
     */
    private WeakReference<View> mapViewRef = new WeakReference<>(null);
    void setView(View mapControl) {
        this.mapViewRef = new WeakReference<>(mapControl);
    }

    /**
     * Runs on the main looper from destroy. It removes the cached watermark so a later
     * setupWatermark would inflate a new one, then clears the view reference, after which getView
     * returns null.
     */
    private void removeWatermark(){
        if(this.mapViewRef != null){
            if(this.watermarkView != null){
                ((ViewGroup)this.mapViewRef.get()).removeView(this.watermarkView);
                this.watermarkView = null;
                this.watermarkImage = null;
            }
            mapViewRef.clear();
        }

    }

    final void onQuadaRixReady(MIError error){
        if (error != null) {
            // An error puts the holder in state 3, which counts as not rendering, and skips all
            // setup below.
            setRenderState(3);
            return;
        }
        // Position updates reach the cache from here until destroy removes the listener.
        QuadaRix.getInstance().addPositionListener(this.positionListener);

        MPSolution solution = QuadaRix.getInstance().getSolutionCached();
        // Here a missing solution counts as interactive; addWatermark reads this flag before
        // onFilterReset sets it again, where a missing solution counts as non-interactive.
        boolean showMapControls = solution == null || !solution.isWhitelabel();
        this.controlState.getMapViewState().setInteractive(showMapControls);
        this.addWatermark();
        this.ensureFloorSelector();
        this.onFilterReset();

        // The default venue, when known, is passed to the tile overlay manager.
        MPVenueCollection vc = QuadaRix.getVenues();
        if (vc != null && vc.getDefaultVenue() != null) {
            TileOverlayManager sc = this.controlState.getClusterCache().getTileOverlayManager();
            if (sc != null) {
                sc.setVenue(vc.getDefaultVenue());
            }
        }
    }

    /**
     * Resets the shown locations to an empty list, switches to state 4 and clears any reported
     * error.
     */
    final void onFilterReset(){

        MPSolution solution = QuadaRix.getInstance().getSolutionCached();
        ClusterCache h = this.controlState.getClusterCache();

        boolean showMapControls = solution != null && !solution.isWhitelabel();
        this.controlState.getMapViewState().setInteractive(showMapControls);

        // Only show full map initially
        if (!h.hasFilter()) {
            h.setFiltering(true);
            this.filteredLocations = new ArrayList<>(128);
        }

        // The same list instance is cleared and passed to the cache on every reset.
        this.filteredLocations.clear();
        h.setLocations(this.filteredLocations);
        // Switching to 4 replays any refresh deferred by tryRefresh.
        this.setRenderState(4);

        // Clear error message when filter is applied
        this.locationCallbacks.dispatchError((MIError)null);
    }

    /**
     * Converts floor selections to floor indexes for whatever listener locationCallbacks holds at
     * that moment, so a listener set later still receives them and a missing one is skipped.
     */
    private static class FloorListenerAdapter implements FloorSelectedListener {

        private final MapControl.LocationCallbacks registry;

        FloorListenerAdapter(MapControl.LocationCallbacks holder) {
            this.registry = holder;
        }

        @Override
        public void onFloorSelected(MPFloor floor) {
            if (this.registry.getFloorSelectedListener() != null) {
                registry.getFloorSelectedListener().onFloorSelected(floor.getFloorIndex());
            }
        }

    }

    /**
     * Show filtered locations on map and center camera
     *
     * @param filterOptions Filter query itself. When null all known locations are returned
     * @param moveCamera Should the camera move to the filtered locations
     * @param durationMs Animation time for camera movement
     * @param onSuccess Callback on successful filter
     */
    void applyFilter(final MPFilter filterOptions, final boolean moveCamera, final boolean singleLocationFilter, final int durationMs, boolean move2d, MPSuccessListener onSuccess, boolean delayedCallback){
        // Fetches matching locations asynchronously and continues in onFilterResult; nothing
        // changes on this call itself.
        QuadaRix.getLocationsAsync(
                null,
                filterOptions,
                (locations, err) -> onFilterResult(moveCamera, singleLocationFilter, durationMs, move2d, onSuccess, delayedCallback, locations, err)
        );
    }

    /**
     * A null list reports onFailure; any list goes through setFilter with all of its checks.
     */
    private void onFilterResult(boolean moveCamera,
                                boolean singleLocationFilter,
                                int durationMs,
                                boolean move2d,
                                MPSuccessListener onSuccess,
                                boolean delayedCallback,
                                List locations,
                                MIError error) {

        if (locations != null) {
            //noinspection unchecked
            setFilter(locations, moveCamera, singleLocationFilter, durationMs, onSuccess, delayedCallback);
        } else if (onSuccess != null) {
            onSuccess.onFailure();
        }
    }

    /**
     * Added locations are cached in LocationUpdateQueue, and every change or AVAILABLE status goes
     * through tryRefresh; other statuses are ignored. destroy unregisters it.
     */
    final LocationDataListener locationDataListener = new LocationDataListener() {
        @Override
        public void onLocationsUpdated(List<MPLocation> added, int modCount) {
            LocationUpdateQueue.getInstance().cacheLocations(added);
            tryRefresh();
        }

        @Override
        public void onLocationsDeleted(List<MPLocation> removed, int modCount) {
            tryRefresh();
        }
        @Override
        public void onStatusChanged(MPLocationSourceStatus status, int modCount) {
            if (status == MPLocationSourceStatus.AVAILABLE) {
                tryRefresh();
            }
        }
    };

    /**
     * Completion for tasks posted by startViewRefresh: clears refreshing under taskLock and wakes
     * refreshLoop so it can submit again.
     */
    private void notifyRefreshDone() {
        synchronized (taskLock) {
            refreshing.set(false);
            taskLock.notifyAll();
        }
    }

    /**
     * Completion for the pendingTask built by startRefresh; does the same as notifyRefreshDone.
     */
    private void notifyResumed() {
        synchronized (taskLock) {
            refreshing.set(false);
            taskLock.notifyAll();
        }
    }

    /**
     * Runs on the render loop thread and holds taskLock for its whole life; each wait releases it
     * so startRefresh, resume and the completion callbacks can enter. Interrupts are swallowed, so
     * the loop ends only through stopRequested.
     */
    private void refreshLoop() {
        synchronized (taskLock) {
            while (!stopRequested) {
                long submitTime = System.currentTimeMillis();
                // Suspension blocks here until resume notifies and the flag is clear.
                while (suspended) {
                    try {
                        taskLock.wait();
                    } catch (InterruptedException ignore) {
                    }
                }

                // Wait the backoff
                try {
                    // Returns after backoffMs, or earlier when a notifyAll arrives, such as a new
                    // pendingTask or a finished refresh.
                    taskLock.wait(backoffMs);
                } catch (InterruptedException ignore) {
                }

                WeakReference<DisplayRuleResolver> dp = QuadaRix.getInstance().getDisplayRulesRef();
                // Nothing is submitted while a refresh is in flight or the display rules are gone;
                // the loop just waits again.
                if (suspended || stopRequested || refreshing.get() || dp.get() == null) {
                    continue;
                }

                refreshing.set(true);

                MapViewRefreshTask task = pendingTask;
                pendingTask = null;

                // A queued task is posted as it is and resets the backoff to 1000 ms.
                if (task != null) {
                    ThreadPools.postRender(task);
                    backoffMs = 1000L;
                    continue;
                }
                // Less than backoffMs since submitTime means a notify cut the wait short with no
                // task; the loop then backs off, 1000 becoming 2000, then 4000, where it stays.
                if ((submitTime + backoffMs) > System.currentTimeMillis()) {
                    refreshing.set(false);
                    long newBackoffInMillis = backoffMs * 2;
                    long maxBackoffInMillis = 4 * 1000L;
                    backoffMs = Math.min(newBackoffInMillis, maxBackoffInMillis);
                    continue;
                }

                // Refresh
                // No queued task and a full backoff elapsed, so a fresh refresh is built on the
                // main thread.
                ThreadPools.postMainLooper(() -> startViewRefresh(dp));
            }
        }
    }

    /**
     * Starts refreshLoop on the first call, so the loop thread does no work until something needs
     * a refresh.
     */
    void requestRefresh() {
        if (!renderLoopStarted) {
            startRenderLoop();
        }

        /*  Run the rest on the main thread */
        // Building the config reads the map view, so it runs on the main looper.
        ThreadPools.postMainLooper(() -> startRefresh());
    }

    /**
     * Looks up the venue at the camera target only when the SDK is ready, the state is 4 or above,
     * buildings are cached and a provider exists.
     */
    final void updateBuildingOutline() {
        if (!QuadaRix.isReady()) {
            return;
        }

        MPBuildingCollection buildingCollection = QuadaRix.getInstance().getBuildingsCached();

        if (isRendering()
                && buildingCollection != null
                && this.controlState.getClusterCache().getProviderHolder().getMapProvider() != null) {
            findVenueAtCameraTarget(routeStateListener.getVenueFoundListener());
        }
    }

    /**
     * Gate for refresh requests: skips below state 4, and, unless the SDK state is 7, skips while
     * a location service exists and is not AVAILABLE; a missing location service does not block.
     * Otherwise it calls requestRefresh.
     */
    void refreshIfNeeded() {
        // No view assigned
        if (mapViewRef == null) {
            return;
        }

        if (this.getRenderState() < 4) {
            return;
        }

        QuadaRix instance = QuadaRix.getInstance();
        if (instance.getState() != 7) {

            LocationDataManager ls = instance.getLocationService();
            if (ls != null) {
                MPLocationSourceStatus status = ls.getStatus();
                if (status != MPLocationSourceStatus.AVAILABLE) {
                    return;
                }
            }
        }

        requestRefresh();
    }

    /**
     * Shows the selected location's info window with a flag that is true when its floor matches
     * the current floor; a current index of Integer.MAX_VALUE counts as floor 0, so a selection on
     * floor 0 then gets true.
     */
    void showInfoWindowForSelected() {
        ClusterCache holder = this.controlState.getClusterCache();
        MPLocation selected = holder.getSelectedLocation();
        if (selected != null) {
            FloorSelection floorSelection = routeStateListener.getFloorSelection();
            int floorIndex = selected.getFloorIndex();
            int currentFloorIndex = floorSelection.currentFloorIndex;
            selected.showInfoWindow(floorIndex == (currentFloorIndex == Integer.MAX_VALUE ? 0 : currentFloorIndex));
        }
    }

    /**
     * Posts refreshLoop to the LooperThread once; the loop then occupies that thread until
     * stopRequested is set.
     */
    void startRenderLoop() {
        if (renderLoopStarted) {
            return;
        }
        renderLoopStarted = true;

        this.renderLoop.post(() -> refreshLoop());
    }

    /**
     * Only in interactive mode and with a context; the view work itself runs later in
     * setupWatermark.
     */
    final void addWatermark() {
        if (!this.controlState.getMapViewState().isInteractive()) {
            return;
        }
        Context ctx = this.controlState.mapControl.getContext();
        if (ctx == null) {
            return;
        }

        // Need to schedule this on ui thread.
        // Inflating and adding the view must happen on the UI thread.
        ThreadPools.postMainLooper(() -> setupWatermark(ctx));
    }

    /**
     * Unregisters the position and location data listeners and clears the registry's listeners
     * when the SDK instance exists, empties marker listeners, interrupts the filter worker so a
     * hand-off it has not reached is skipped, quits the loop thread and removes the watermark on
     * the main looper.
     */
    void destroy() {
        QuadaRix instance = QuadaRix.getInstance();
        if (instance != null) {
            instance.removePositionListener(positionListener);
            instance.removeLocationDataListener(locationDataListener);
            controlState.mapControl.getListenerRegistryInstance().clearListeners();
        }

        this.clusterAdapter = null;
        if(this.markerClickListeners != null){
            this.markerClickListeners.clear();
        }
        if(filterThread != null){
            filterThread.interrupt();
        }
        renderLoop.quit();
        ThreadPools.postMainLooper(this::removeWatermark);
    }

    /**
     * Clears suspended before taking taskLock, then wakes refreshLoop, which rechecks the flag and
     * leaves its suspension wait.
     */
    void resume() {
        suspended = false;
        synchronized (taskLock) {
            taskLock.notifyAll();
        }
    }

    // Render state; values below 4 mean the map is not ready to be refreshed.
    private volatile int renderState = 0;

}
