/*
 * Draws a batch of view models on a GoogleMap as markers and keeps one view state per model id,
 * reusing it for that id across batches. renderLocations drives each batch: it hides the old and
 * new models, resets and adds markers on the main dispatcher, then runs view-model updates and
 * collision sorting in parallel on the io dispatcher. It waits on a shared lock until both are
 * done, applies the updates on main, waits until hiding and adding have both signalled, then
 * resets the four flags and keeps the batch. viewStates, screenPoints, models and the flags are
 * shared between these coroutines. clear() sets a flag that makes any running render stop at its
 * next check.
 */
package com.quadarix.googlemaps.internal

import android.graphics.Point
import android.graphics.RectF
import com.github.davidmoten.rtree.Entries
import com.github.davidmoten.rtree.Entry
import com.github.davidmoten.rtree.RTree
import com.github.davidmoten.rtree.geometry.Rectangle
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.Projection
import com.quadarix.core.MPClusterViewModel
import com.quadarix.core.MPCollisionHandling
import com.quadarix.core.MPDebugLog
import com.quadarix.core.MPMapRendererConfig
import com.quadarix.core.MPViewModel
import com.quadarix.googlemaps.MPProjection
import com.quadarix.googlemaps.converters.toLatLng
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class MapRenderer(
    private val mMap: GoogleMap,
    provider: MapProvider,
    val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    companion object {
        /**
         * Shared by every instance; each new renderer overwrites it in init, so the density of the
         * most recently built renderer applies to all of them.
         */
        private var screenDensity: Float? = 1f

        /**
         * Scales a size by the stored density and truncates toward zero, so size 7 at density 1.5
         * gives 10.5, which becomes 10.
         */
        internal fun getInPixels(size: Int): Int {
            return (size * MapRenderer.screenDensity!!).toInt();
        }
    }

    /**
     * Set only by clear() and never reset; renderLocations checks it between its steps so that a
     * render already running stops early.
     */
    private var cleared: Boolean = false
    /**
     * The batch drawn last; hideMarkers gets it through hideList, and addMarkers checks it to
     * decide which ids reuse their view state.
     */
    private var models: MutableList<MPViewModel> = ArrayList()
    /**
     * Read and written from both the io and main dispatchers; clear() iterates it inside its own
     * monitor, which iteration over a synchronized map requires.
     */
    val viewStates: MutableMap<String, ViewState> = Collections.synchronizedMap(HashMap())
    /**
     * Screen pixel position per model id, filled by sortMarkerIcons and read by the collision
     * resolvers in the same coroutine; entries are overwritten per id and never removed.
     */
    private val screenPoints: MutableMap<String, Point> = HashMap()
    /**
     * Assigned at the start of each renderLocations call, before sortMarkerIcons reads it.
     */
    private lateinit var mCurrentProjection: Projection
    /**
     * Changes only when a batch has a selected model that differs from the current one; no shown
     * code sets it back to null.
     */
    private var selectedModel: MPViewModel? = null
    /**
     * Guards the four flags below; each flag is set under this lock before signalAll, so a waiter
     * that checks its flags under the lock cannot miss a signal.
     */
    val lock = ReentrantLock()
    /**
     * Awaited until updatesReady (from computeUpdates) and sortingReady (from sortMarkerIcons or
     * renderLocations) are both true.
     */
    private val updatesSignal: Condition = lock.newCondition()
    /**
     * Awaited until renderFinished (from addMarkers) and hideFinished (from hideMarkers) are both
     * true.
     */
    val hideSignal: Condition = lock.newCondition()
    private val updatesReady = AtomicBoolean(false)
    private val sortingReady = AtomicBoolean(false)
    val renderFinished = AtomicBoolean(false)
    private val hideFinished = AtomicBoolean(false)

    init {
        MapRenderer.screenDensity = provider.screenDensity
    }

    /**
     * Returns null when the id has no view state.
     */
    internal fun getMarker(locationId: String): com.google.android.gms.maps.model.Marker? {
        return viewStates[locationId]?.getMarker()
    }

    /**
     * Orders by ascending geometry area, so sortMarkerIcons resolves collisions for smaller models
     * first: area 4 comes before area 9. On equal areas the larger id comes after the smaller one,
     * and it never returns 0.
     */
    private object ViewModelComparator : Comparator<MPViewModel> {
        override fun compare(viewModel1: MPViewModel, viewModel2: MPViewModel): Int {
            if (viewModel1.getGeometry().getArea() > viewModel2.getGeometry().getArea()) {
                return 1
            } else if (viewModel1.getGeometry().getArea() < viewModel2.getGeometry().getArea()) {
                return -1
            } else {
                return if (viewModel1.getId().compareTo(
                        viewModel2.getId()
                    ) > 0
                ) 1 else -1
            }
        }
    }

    internal suspend fun renderLocations(list: MutableList<MPViewModel>, config: MPMapRendererConfig) {
        // The same list object as the argument, not a copy; at the end it becomes models.
        val localModels = list

        // All steps run on the io dispatcher so that the blocking lock waits below hold an io
        // thread and not the main thread.
        withContext(ioDispatcher) {
            if (cleared) {
                // Leaves only this block; the flag reset and cleanup after it still run.
                return@withContext
            }

            mCurrentProjection = (config.projection as MPProjection).projection

            // Previous plus new models, so ids missing from the new batch are hidden and clusters
            // from both batches are destroyed; an id present in both is visited twice.
            val hideList = models + localModels
            withContext(mainDispatcher) {
                hideMarkers(hideList)
            }

            // Only the first selected model in the batch counts.
            var selected: MPViewModel? = null
            for (viewModel in localModels) {
                if (viewModel.isSelected) {
                    selected = viewModel
                    break
                }
            }
            if (selected != null && selected != selectedModel) {
                selectedModel = selected
            }

            if (cleared) {
                return@withContext
            }

            // Resets existing view states before markers are added and collisions resolved, so
            // those later steps read the reset state and not the previous batch's results.
            resetMarkerVisibility(localModels)

            withContext(mainDispatcher) {
                addMarkers(localModels)
            }

            // Launched in a new scope, not the caller's, so it runs alongside sortMarkerIcons;
            // addMarkers has already finished, so new ids have view states to update.
            CoroutineScope(ioDispatcher).launch {
                computeUpdates(localModels)
            }

            // With overlap allowed or the debug render-all mode, no collision pass runs; setting
            // sortingReady here leaves the wait below needing only updatesReady.
            if (config.collisionHandling.ofType(MPCollisionHandling.ALLOW_OVERLAP) || MPDebugLog.isRenderAll()) {
                sortingReady.set(true);
            } else {
                CoroutineScope(ioDispatcher).launch {
                    sortMarkerIcons(localModels, config.collisionHandling)
                }
            }

            lock.withLock {
                // The loop rechecks the flags so that spurious wakeups and signals sent before the
                // wait began are both handled.
                while (!updatesReady.get() || !sortingReady.get()) {
                    try {
                        updatesSignal.await()
                    } catch (e: InterruptedException) {
                        // An interrupt skips rendering, but the flags are still reset after the
                        // block.
                        return@withContext
                    }
                }
            }

            if (cleared) {
                return@withContext
            }

            withContext(mainDispatcher) {
                // Applies the state prepared by computeUpdates to the map objects on the main
                // dispatcher.
                doRender(localModels)
            }

            // doRender has returned, but the wait continues until renderFinished and hideFinished
            // are both true and hideSignal is signalled under this lock. hideMarkers sets
            // hideFinished, addMarkers sets renderFinished.
            lock.withLock {
                while (!renderFinished.get() || !hideFinished.get()) {
                    try {
                        hideSignal.await()
                    } catch (e: InterruptedException) {
                        return@withContext
                    }
                }
            }
        }

        // Reached on every path, including the early returns from withContext, so the next call
        // starts with all four flags false.
        updatesReady.set(false)
        sortingReady.set(false)
        renderFinished.set(false)
        hideFinished.set(false)

        // After clear(), the batch is dropped as well as any view states created during this
        // render; otherwise the batch is kept for the next call's hide and reuse checks.
        if (cleared) {
            models.clear()
            viewStates.clear()
        } else {
            models = localModels
        }
    }

    /**
     * Ids already in the previous models or with a view state (from an earlier batch) reuse their
     * existing view state, so its map objects are not left behind. Clusters, destroyed when
     * hidden, and other ids get a new cluster or location view state. If a previous id has no
     * view state, nothing is created for it.
     */
    private suspend fun addMarkers(list: List<MPViewModel>) {
        // Built on io and merged into viewStates only after its markers are on the map.
        val newViewStates = HashMap<String, ViewState>()

        withContext(ioDispatcher) {
            for (viewModel in list) {
                if (viewModel !is MPClusterViewModel && (models.any { it.id == viewModel.id } || viewStates.containsKey(viewModel.id))) {
                    if (viewStates.containsKey(viewModel.id)) {
                        viewStates[viewModel.id]?.let {
                            newViewStates[viewModel.id] = it
                        }
                    }
                } else if (viewModel is MPClusterViewModel) {
                    newViewStates[viewModel.id] = ClusterViewState(viewModel, this@MapRenderer)
                } else {
                    newViewStates[viewModel.id] = LocationViewState(
                        viewModel,
                        this@MapRenderer
                    )
                }
            }
        }

        // Add new markers in the caller's (main) context
        for (it in newViewStates) {
            // Reused view states are in this map too, so addMarker runs for them as well as for
            // new ones.
            it.value.addMarker(mMap)
        }

        withContext(ioDispatcher) {
            // Entries for existing ids are replaced with the same object; new ids are added.
            viewStates += newViewStates
        }
        // Lets renderLocations' second wait see that adding has finished.
        lock.withLock {
            renderFinished.set(true)
            hideSignal.signalAll()
        }
    }

    /**
     * Returns the models whose indexed rectangle lies within distance 0.1 of rect, including the
     * queried model itself, which every caller skips. The capacity of 100 is only a starting size.
     */
    private fun queryEntries(rTree: RTree<MPViewModel, Rectangle>, rect: Rectangle): List<MPViewModel> {
        val result = ArrayList<MPViewModel>(100)
        val queryResult = rTree.search(rect, 0.1)
        queryResult.forEach { mpLocationGeometryEntry ->
            result.add(mpLocationGeometryEntry.value())
        }
        return result
    }

    /**
     * REMOVE_LABEL_FIRST handling for one model against its R-tree neighbours. For each pair only
     * the first matching case applies: icons overlap, icon 2 over label 1, labels overlap, then
     * icon 1 over label 2. In each case model2 loses first if it can collide, otherwise model1.
     * Labels are hidden before whole markers where the case allows it.
     */
    private fun resolveLabelCollisions(model1: MPViewModel, list: List<MPViewModel>) {
        // The list includes model1 itself, so one entry means no neighbour.
        if (list.size <= 1) {
            return
        }

        val viewState1 = viewStates[model1.id]
        // Visibility is checked once here; a hide applied to model1 later in the loop does not end
        // the loop.
        if (viewState1 != null && !viewState1.isVisible()) {
            return // Skip and don't hide invisible icon
        }

        val model1ScreenPoint = screenPoints[model1.id]

        val iconBounds1 = viewState1?.iconMarkerToRectF(model1ScreenPoint)
        val labelBounds1 = viewState1?.labelMarkerToRect(model1ScreenPoint)

        for (model2 in list) {
            if (model1 == model2) {
                continue
            }

            val viewState2 = viewStates[model2.id]
            if (viewState2 == null || !viewState2.isVisible()) {
                continue // Skip and don't hide invisible icon
            }

            val model2ScreenPoint = screenPoints[model2.id]

            val iconBounds2 = viewState2?.iconMarkerToRectF(model2ScreenPoint)
            val labelBounds2 = viewState2?.labelMarkerToRect(model2ScreenPoint)

            // Icon and icon are intersecting
            if (iconBounds1 != null && iconBounds2 != null && RectF.intersects(
                    iconBounds1,
                    iconBounds2
                ) && model1.getPropertyData().getIconOpacity() != 0.0
            ) {
                if (model2.getPropertyData().getHasCollision()) {
                    viewState2?.hideMarker()
                } else if (model1.getPropertyData().getHasCollision()) {
                    viewState1?.hideMarker()
                }
            }
            // Icon of model2 and label of model1 are intersecting
            else if (iconBounds2 != null && labelBounds1 != null && RectF.intersects(
                    iconBounds2,
                    labelBounds1
                ) && model2.getPropertyData().getIconOpacity() != 0.0
            ) {
                if (model2.getPropertyData().getHasCollision()) {
                    viewState2?.hideMarker()
                } else if (model1.getPropertyData().getHasCollision()) {
                    viewState1?.showLabel(false)
                }
            }
            // Labels are overlapping
            else if (labelBounds1 != null && labelBounds2 != null && RectF.intersects(
                    labelBounds1,
                    labelBounds2
                )
            ) {
                // Hide label of model2 if it has collisions
                if (model2.getPropertyData().getHasCollision()) {
                    viewState2?.showLabel(false)
                    continue
                }
                // Otherwise hide the marker of model1 if it has collisions
                else if (model1.getPropertyData().getHasCollision()) {
                    viewState1?.hideMarker()
                    continue
                }
            }
            // Icon of model1 and label of model2 are intersecting
            else if (iconBounds1 != null && labelBounds2 != null && RectF.intersects(
                    iconBounds1,
                    labelBounds2
                ) && model1.getPropertyData().getIconOpacity() != 0.0
            ) {
                if (model1.getPropertyData().getHasCollision()) {
                    viewState1?.showLabel(false)
                } else if (model2.getPropertyData().getHasCollision()) {
                    viewState2?.hideMarker()
                }
            }
        }
    }

    /**
     * REMOVE_ICON_AND_LABEL handling: there is no bounds test here, because the R-tree query
     * already picked the neighbours. Every visible neighbour that can collide is hidden in full;
     * model1 is never hidden by this method.
     */
    private fun hideOverlappingMarkers(model1: MPViewModel, list: List<MPViewModel>) {
        val viewState1 = viewStates[model1.id]
        if (viewState1 != null && !viewState1.isVisible()) {
            return // Skip and don't hide invisible icon
        }

        for (model2 in list) {
            if (model1 == model2) {
                continue
            }

            val viewState2 = viewStates[model2.id]
            if (viewState2 == null || !viewState2.isVisible()) {
                continue // Skip and don't hide invisible icon
            }

            if (model2.getPropertyData().getHasCollision()) {
                viewState2?.hideMarker()
                continue
            }
        }
    }

    /**
     * REMOVE_ICON_FIRST handling: overlapping labels still hide a whole marker, while icon
     * overlaps hide only an icon or a label. The pair tests run in a fixed order: labels, label 2
     * over icon 1, icons, then label 1 over icon 2. model2 is preferred as the one to lose when it
     * can collide.
     */
    private fun resolveIconCollisions(model1: MPViewModel, list: List<MPViewModel>) {
        if (list.size <= 1) {
            return
        }

        val viewState1 = viewStates[model1.id]
        if (viewState1 != null && !viewState1.isVisible()) {
            return // Skip and don't hide invisible icon
        }

        val model1ScreenPoint = screenPoints[model1.id]

        val iconBounds1 = viewState1?.iconMarkerToRectF(model1ScreenPoint)
        val labelBounds1 = viewState1?.labelMarkerToRect(model1ScreenPoint)
        for (model2 in list) {
            if (model1 == model2) {
                continue
            }

            val viewState2 = viewStates[model2.id]

            if (viewState2 == null || !viewState2.isVisible()) {
                continue // Skip and don't hide invisible icon
            }

            val model2ScreenPoint = screenPoints[model2.id]

            val iconBounds2 = viewState2?.iconMarkerToRectF(model2ScreenPoint)
            val labelBounds2 = viewState2?.labelMarkerToRect(model2ScreenPoint)

            // Labels are overlapping, the whole marker is hidden if necessary
            if (labelBounds1 != null && labelBounds2 != null && RectF.intersects(labelBounds1, labelBounds2)) {
                if (model2.getPropertyData().getHasCollision()) {
                    viewStates[model2.id]?.hideMarker()
                } else if (model1.getPropertyData().getHasCollision()) {
                    viewStates[model1.id]?.hideMarker()
                }
            }
            // Label2 is overlapping icon1
            else if (labelBounds2 != null && iconBounds1 != null && RectF.intersects(labelBounds2, iconBounds1)
                && model2.getPropertyData().iconOpacity != 0.0
            ) {
                if (model2.getPropertyData().getHasCollision()) {
                    viewState2?.hideMarker()
                } else if (model1.getPropertyData().getHasCollision()) {
                    viewState1?.hideIcon()
                }
            }
            // Icons are overlapping, one of the icons is hidden if necessary
            else if (iconBounds1 != null && iconBounds2 != null && RectF.intersects(
                    iconBounds1,
                    iconBounds2
                ) && model1.getPropertyData().iconOpacity != 0.0
            ) {
                if (model2.getPropertyData().getHasCollision()) {
                    viewState2?.hideIcon()
                } else if (model1.getPropertyData().getHasCollision()) {
                    viewState1?.hideIcon()
                }
            }
            // Icon2 is overlapping label1
            else if (labelBounds1 != null && iconBounds2 != null && RectF.intersects(labelBounds1, iconBounds2)
                && model1.getPropertyData().iconOpacity != 0.0
            ) {
                if (model2.getPropertyData().getHasCollision()) {
                    viewState2?.hideIcon()
                } else if (model1.getPropertyData().getHasCollision()) {
                    viewState1?.showLabel(false)
                }
            }

        }
    }

    /**
     * Runs on io alongside computeUpdates. Models without an anchor, without a visible view state,
     * or whose rectangle throws are left out of both the tree and the sort. Each kept model then
     * resolves overlaps with its neighbours under the chosen handling, smallest area first.
     */
    private fun sortMarkerIcons(list: List<MPViewModel>, handling: MPCollisionHandling) {
        val viewModels: MutableList<MPViewModel> = ArrayList()
        val entries: MutableList<Entry<MPViewModel, Rectangle>> = ArrayList()

        for (viewModel in list) {
            var add = true
            viewModel.getAnchor()?.let {
                // Converts the anchor to a screen pixel with the projection captured at the start
                // of this render.
                val point = mCurrentProjection.toScreenLocation((it.getLatLng()).toLatLng())
                screenPoints[viewModel.id] = point

                val viewState = viewStates[viewModel.id]

                if (viewState != null && viewState.isVisible()) {
                    try {
                        entries.add(
                            Entries.entry(
                                viewModel,
                                viewState.markerToRectangle(point)
                            )
                        )
                    } catch (ex: IllegalStateException) {
                        MPDebugLog.LogW(getTAG(this), ex.message ?: "")
                        MPDebugLog.Assert(true, ex.message ?: "")
                        add = false
                    }
                } else {
                    add = false
                }
            } ?: run {
                add = false
            }

            if (add) {
                viewModels.add(viewModel)
            }
        }

        // Smaller models go first, so they hide the larger models they overlap before those models
        // get their own turn.
        val sorted = viewModels.sortedWith(ViewModelComparator)

        // The tree is built once from all entries; markers hidden later stay in it and are skipped
        // by the isVisible checks instead.
        val rTree = RTree.create(entries)

        for (viewModel in sorted) {
            val screenPoint = screenPoints[viewModel.id]
            val viewState = viewStates[viewModel.id]

            if (screenPoint == null || viewState == null) {
                continue
            }

            try {
                when (handling) {
                    MPCollisionHandling.REMOVE_ICON_AND_LABEL -> {
                        hideOverlappingMarkers(
                            viewModel,
                            queryEntries(rTree, viewState.markerToRectangle(screenPoint))
                        )
                    }

                    MPCollisionHandling.REMOVE_LABEL_FIRST -> {
                        resolveLabelCollisions(
                            viewModel,
                            queryEntries(rTree, viewState.markerToRectangle(screenPoint))
                        )
                    }

                    MPCollisionHandling.REMOVE_ICON_FIRST -> {
                        resolveIconCollisions(
                            viewModel,
                            queryEntries(rTree, viewState.markerToRectangle(screenPoint))
                        )
                    }

                    else -> {
                    }
                }
            } catch (ex: IllegalStateException) {
                MPDebugLog.LogW(getTAG(this), ex.message ?: "")
                MPDebugLog.Assert(true, ex.message ?: "")
            }
        }

        // Releases renderLocations' first wait for the sorting side.
        lock.withLock {
            sortingReady.set(true)
            updatesSignal.signalAll()
        }
    }

    /**
     * Only ids that already have a view state are updated; others are skipped without error.
     */
    private fun computeUpdates(list: List<MPViewModel>) {
        for (viewModel in list) {
            viewStates[viewModel.id]?.updateViewModel(viewModel)
        }
        lock.withLock {
            updatesReady.set(true)
            updatesSignal.signalAll()
        }
    }

    /**
     * Ids without a view state, such as clusters removed by hideMarkers, are skipped.
     */
    private fun doRender(list: List<MPViewModel>) {
        for (viewModel in list) {
            viewStates[viewModel.id]?.doUpdate(mMap)
        }
    }

    /**
     * Clusters are removed from viewStates and destroyed, and their destroy runs in a separately
     * launched coroutine that may finish after hideFinished is signalled. Other view states are
     * only hidden and kept for reuse by addMarkers.
     */
    private fun hideMarkers(list: List<MPViewModel>) {
        // Clear markers from map
        for (viewModel in list) {
            val viewState = viewStates[viewModel.id]
            if (viewModel is MPClusterViewModel) {
                // Removing the id makes addMarkers build a new ClusterViewState for it.
                viewStates.remove(viewModel.id)

                CoroutineScope(mainDispatcher).launch {
                    viewState?.destroy()
                }
            } else {
                viewState?.hide()
            }
        }

        lock.withLock {
            hideFinished.set(true)
            hideSignal.signalAll()
        }
    }

    /**
     * Calls all four reset methods on every view state the batch already has; new ids are not
     * touched.
     */
    private fun resetMarkerVisibility(list: List<MPViewModel>) {
        for (viewModel in list) {
            val viewState = viewStates[viewModel.id]
            viewState?.resetMarker()
            viewState?.resetPolygon()
            viewState?.resetLabel()
            viewState?.resetGroundOverlay()
        }
    }

    /**
     * Sets the flag first, so that a render already running stops at its next check, then destroys
     * and drops every view state. Nothing resets the flag, so later renderLocations calls do no
     * rendering.
     */
    internal fun clear() {
        cleared = true
        synchronized(viewStates) {
            for (viewState in viewStates.entries) {
                viewState.value.destroy()
            }
            viewStates.clear()
        }
    }

    /**
     * Returns null when no view state exists for the id.
     */
    internal fun getViewState(locationId: String?): ViewState? {
        return viewStates[locationId]
    }

}
