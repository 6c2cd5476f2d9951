/*
 * Keeps one map item's model together with the Google Maps marker, polygons and ground overlay
 * that draw it, and turns model changes into deferred map edits. The constructor prepares hidden
 * marker, polygon and overlay options, addMarker puts the marker and overlay on the map, and
 * updateViewModel compares a new model with the stored one and queues closures in the updates map.
 * doUpdate then runs the queued closures in enum order with the stored model and clears them, so
 * updateViewModel must come before doUpdate for a change to reach the map. A MarkerState chosen
 * from icon opacity and label decides which bitmap renderBitmap draws, where its anchor sits and
 * which screen boxes markerToRectangle and the other rect methods report. The Utils companion
 * draws label bitmaps and turns color strings and opacities into ARGB ints.
 */
package com.quadarix.googlemaps.internal

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint

import com.github.davidmoten.rtree.geometry.Rectangle
import com.github.davidmoten.rtree.geometry.Geometries

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.quadarix.core.MPConstants
import com.quadarix.core.MPDebugLog
import com.quadarix.core.MPFastSphericalUtils
import com.quadarix.core.MPMultiPolygonGeometry
import com.quadarix.core.MPPoint
import com.quadarix.core.MPPolygonGeometry
import com.quadarix.core.MPViewModel
import com.quadarix.googlemaps.converters.toLatLng
import com.quadarix.googlemaps.converters.toLatLngList
import com.quadarix.googlemaps.converters.toMPLatLng
import com.quadarix.googlemaps.internal.ViewState.MarkerState.*

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.EnumMap

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * An internal state of the view model and the corresponding representation on the map
 */
internal open class ViewState(
    var viewModel: MPViewModel,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    /**
     * The map marker, set only by addMarker or the ADD_MARKER update and cleared by destroy.
     */
    private var marker: Marker? = null
    /**
     * Options for a marker not yet on the map; addMarker consumes them and sets this back to null,
     * so a repeated addMarker does not add the same marker again.
     */
    private var markerOptions: MarkerOptions? = null
    /**
     * Pending ground overlay options built from model2DImage, consumed the same way by addMarker
     * or the ADD_GROUNDOVERLAY update; null when the model has no image.
     */
    private var groundOverlayOptions: GroundOverlayOptions? = null
    internal var groundOverlay: GroundOverlay? = null
    /**
     * Bitmap pre-rendered by finishShowLabel; updateIcon(true) draws it instead of rendering
     * again, and every updateIcon call clears it.
     */
    private var cachedBitmap: Bitmap? = null
    /**
     * Pixel sizes with origin 0,0 and no anchor offset, filled by updateSizes at the end of init,
     * so they are set before any rect method reads them.
     */
    private lateinit var markerSize: RectF
    private lateinit var iconSize: RectF
    /**
     * Measured from formattedLabel alone, without the icon; updateSizes computes it only once, and
     * afterwards only updateViewModel replaces it, when the label text changes.
     */
    private lateinit var labelSize: RectF
    val id: String = viewModel.id
    /**
     * Options built by createPolygonOptions, one per polygon part with its holes; the ADD_POLYGON
     * update turns them into the polygons below.
     */
    private val polygonOptions = mutableListOf<PolygonOptions>()
    /**
     * Polygons currently on the map; the visibility, color and width updates walk this list.
     */
    internal val polygons = mutableListOf<Polygon>()
    /**
     * Floor the polygons were last built for. It starts at Int.MAX_VALUE, so the first
     * updateViewModel for a polygon on any other floor queues a rebuild.
     */
    private var floorIndex: Int = Int.MAX_VALUE
    /**
     * Which parts of the marker are drawn; renderBitmap, the rect methods and updateIcon read it,
     * setMarkerState changes it with fallbacks for a missing icon or label, and renderBitmap
     * lowers it itself when a label it needs is absent.
     */
    internal var markerState = INVISIBLE
    /**
     * Normalized x,y anchor of the marker bitmap, written by renderBitmap for the bitmap it just
     * drew and read right after, when options or icons are applied.
     */
    private var anchor = 0.5f to 0.5f

    /**
     * ICON_LABEL draws the icon with the label to its right, ICON and LABEL draw one of them
     * centred, LABEL_ONLY draws just the label placed where it would sit beside the icon, and
     * INVISIBLE draws nothing.
     */
    enum class MarkerState {
        ICON_LABEL, ICON, LABEL, LABEL_ONLY, INVISIBLE
    }

    /**
     * Kinds of pending map edits. EnumMap iterates in declaration order, so doUpdate adds the
     * marker, polygons and overlay before it changes icons, visibility, anchors and colors.
     */
    enum class Updates {
        ADD_MARKER, ADD_POLYGON, ADD_GROUNDOVERLAY, UPDATE_ICON, ICON_VISIBILITY, AREA_VISIBILITY, OVERLAY_VISIBILITY,
        MARKER_ANCHOR, AREA_FILL_COLOR, AREA_STROKE_COLOR, AREA_STROKE_WIDTH
    }

    /**
     * Pending edits keyed by kind; storing again under a key replaces the earlier closure, so each
     * kind runs at most once per doUpdate. Closures receive the model stored when doUpdate runs,
     * not the one current when they were queued.
     */
    val updates: MutableMap<Updates, ((model: MPViewModel, map: GoogleMap) -> Unit)> = EnumMap(Updates::class.java)

    /**
     * One animator shared by all moves, so setPosition can stop a running move before it starts
     * the next one.
     */
    private val animator = ValueAnimator()

    init {
        // Picks the starting state. A label that is present but blank passes these checks, yet
        // setMarkerState turns the request into ICON or INVISIBLE; when no branch matches, the
        // state stays INVISIBLE and nothing is queued.
        when {
            viewModel.propertyData.iconOpacity > 0 && viewModel.propertyData.label != null -> {
                setMarkerState(ICON_LABEL)
            }
            viewModel.propertyData.iconOpacity > 0 -> {
                setMarkerState(ICON)
            }
            viewModel.propertyData.label != null -> {
                setMarkerState(LABEL)
            }
        }
        // The state is set before this because the marker options render their bitmap from it.
        if (viewModel.propertyData.hasMarker()) {
            createMarkerOptions()
        }
        if (viewModel.propertyData.hasPolygon()) {
            createPolygonOptions()
        }
        if (viewModel.propertyData.has2DModel()) {
            buildGroundOverlayOptions()
        }
        // Fills the lateinit sizes last, once the state is known.
        updateSizes(viewModel)
    }

    /**
     * Diffs the new model against the stored one and queues only the map edits the differences
     * need; the only direct map work is the removal coroutines launched on the main dispatcher.
     * The stored model is replaced at the end, so every check below still compares against the old
     * one.
     */
    fun updateViewModel(viewModel: MPViewModel) {
        // A marker is queued only when none exists yet. Its options are built here from the stored
        // model, since this.viewModel is replaced only at the end of this method.
        if (viewModel.propertyData.hasMarker() && marker == null) {
            createMarkerOptions()
            updates[Updates.ADD_MARKER] = { _, map ->
                marker = markerOptions?.let { map.addMarker(it) }
                this.marker?.tag = id
            }
        }
        // Polygons are rebuilt when the floor or the geometry differs. The old ones are copied to
        // a list so the coroutine removes exactly those, even if new polygons join the same list
        // before it runs.
        if (viewModel.propertyData.hasPolygon() && (viewModel.anchor.floorIndex != floorIndex || viewModel.geometry != this.viewModel.geometry)) {
            //remove any currently added geometry
            val oldPolygons = polygons.toList()
            CoroutineScope(mainDispatcher).launch {
                oldPolygons.forEach {
                    it.remove()
                }
                polygons.removeAll(oldPolygons)
            }
            //add new ones
            polygonOptions.clear()
            // createPolygonOptions runs when doUpdate runs, after the model has been replaced, so
            // it reads the new geometry and colors.
            updates[Updates.ADD_POLYGON] = { _, map ->
                createPolygonOptions()
                polygonOptions.forEach {
                    polygons.add(map.addPolygon(it))
                }
            }
            floorIndex = viewModel.anchor.floorIndex
        }
        // The overlay is replaced only when a non-null image id differs from the stored one; a
        // change to null leaves the existing overlay in place.
        if (viewModel.propertyData.model2DImageId != null && viewModel.propertyData.model2DImageId != this.viewModel.propertyData.model2DImageId) {
            CoroutineScope(mainDispatcher).launch {
                groundOverlay?.remove()
            }
            // The options are used up here, so a later addMarker does not add them again.
            updates[Updates.ADD_GROUNDOVERLAY] = { _, map ->
                buildGroundOverlayOptions()
                groundOverlayOptions?.let {
                    CoroutineScope(mainDispatcher).launch {
                        UpdateOverlayCoroutine(this@ViewState, map, it).run()
                    }
                }
                groundOverlayOptions = null
            }
        }
        // Both branches also toggle clickability, through changeGroundOverlayVisibility.
        if (viewModel.propertyData.isModel2DVisibility != this.viewModel.propertyData.isModel2DVisibility) {
            if (viewModel.propertyData.isModel2DVisibility) {
                updates[Updates.OVERLAY_VISIBILITY] = { _, _ ->
                    changeGroundOverlayVisibility(true)
                }
            } else {
                updates[Updates.OVERLAY_VISIBILITY] = { _, _ ->
                    changeGroundOverlayVisibility(false)
                }
            }
        }
        //Is the icon the same?
        val iIconTheSame = viewModel.iconId == this.viewModel.iconId
        //has the icon_label state changed rendering it necessary to re-render the icon even if the id is the same?
        val iHasStateChanged = viewModel.propertyData.iconOpacity != this.viewModel.propertyData.iconOpacity
        //has the label state changed?
        val iHasLabelChanged = viewModel.propertyData.label != this.viewModel.propertyData.label || viewModel.propertyData.formattedLabel != this.viewModel.propertyData.formattedLabel
        // A re-render is queued when the icon id, the icon opacity or either label changes.
        // labelSize is remeasured only for label changes because updateSizes keeps a label size it
        // has already computed.
        if (!iIconTheSame || iHasStateChanged || iHasLabelChanged) {
            if (viewModel.propertyData.label != this.viewModel.propertyData.label || viewModel.propertyData.formattedLabel != this.viewModel.propertyData.formattedLabel) {
                labelSize = calcLabelRect(viewModel)
            }
            updateSizes(viewModel)
            // updateIcon runs after the state is re-derived at the end of this method, so it draws
            // with the new state.
            updates[Updates.UPDATE_ICON] = { _, _ ->
                updateIcon(false)
            }
        }
        //should the icon be visible?
        val iShouldBeVisible = viewModel.propertyData.isVisible || viewModel.isSelected
        // icon visibility has changed
        val iHasChangeInVisibility = viewModel.propertyData.isVisible != this.viewModel.propertyData.isVisible
        // A selected model queues a show on every update, so selection keeps the marker shown even
        // when isVisible is false.
        if (iHasChangeInVisibility || viewModel.isSelected) {
            if (!iShouldBeVisible) {
                updates[Updates.ICON_VISIBILITY] = { _, _ ->
                    changeMarkerVisibility(false)
                }
            } else {
                updates[Updates.ICON_VISIBILITY] = { _, _ ->
                    changeMarkerVisibility(true)
                }
            }
        }
        // Did the position change?
        if (!viewModel.anchor.equals(this.viewModel.anchor)) {
            // The old anchor is captured now, before the model is replaced, so the move starts
            // from it; the target comes from the model passed in at doUpdate time.
            val oldAnchor = this.viewModel.anchor
            updates[Updates.MARKER_ANCHOR] = { model, _ ->
                setPosition(model, oldAnchor)
            }
        }
        //Did polygon visibility change?
        if (viewModel.propertyData.isPolygonVisible != this.viewModel.propertyData.isPolygonVisible) {
            //should polygon be visible?
            if (viewModel.propertyData.isPolygonVisible) {
                updates[Updates.AREA_VISIBILITY] = { _, _ ->
                    changePolygonVisibility(true)
                }
            } else {
                updates[Updates.AREA_VISIBILITY] = { _, _ ->
                    changePolygonVisibility(false)
                }
            }
        }
        // Fill color and fill opacity share one key, so a change to both queues a single recolor.
        if (viewModel.propertyData.fillColor != this.viewModel.propertyData.fillColor) {
            updates[Updates.AREA_FILL_COLOR] = { model, _ ->
                updateFillColor(model)
            }
        }
        if (viewModel.propertyData.fillOpacity != this.viewModel.propertyData.fillOpacity) {
            updates[Updates.AREA_FILL_COLOR] = { model, _ ->
                updateFillColor(model)
            }
        }
        // Stroke color and stroke opacity likewise share AREA_STROKE_COLOR.
        if (viewModel.propertyData.strokeColor != this.viewModel.propertyData.strokeColor) {
            updates[Updates.AREA_STROKE_COLOR] = { model, _ ->
                updateStrokeColor(model)
            }
        }
        if (viewModel.propertyData.strokeOpacity != this.viewModel.propertyData.strokeOpacity) {
            updates[Updates.AREA_STROKE_COLOR] = { model, _ ->
                updateStrokeColor(model)
            }
        }
        if (viewModel.propertyData.strokeWidth != this.viewModel.propertyData.strokeWidth) {
            updates[Updates.AREA_STROKE_WIDTH] = { model, _ ->
                updateStrokeWidth(model)
            }
        }
        // From here on, queued closures and the rect methods read the new model.
        this.viewModel = viewModel
        // The state is re-derived from the new data, starting at ICON_LABEL and falling back, so
        // states set by hideIcon, hideMarker or showLabel do not survive an update. A fallback to
        // INVISIBLE replaces any show queued above under ICON_VISIBILITY with a hide.
        setMarkerState(ICON_LABEL)
    }

    /**
     * Draws the marker bitmap for the current state and records the matching anchor. It returns
     * null when the model has no image, whatever the state, and in INVISIBLE. When a needed label
     * is missing it changes markerState itself and recurses: ICON_LABEL drops to ICON, LABEL and
     * LABEL_ONLY drop to INVISIBLE.
     */
    private fun renderBitmap(): Bitmap? {
        return viewModel.image?.let { img ->
            val details = viewModel.image
            when (markerState) {
                //IF its icon+label compose them
                ICON_LABEL -> {
                    //fall back to icon mode when there is no label
                    return viewModel.propertyData.formattedLabel?.let {
                        // formattedLabel wins over label; either is drawn with the icon on the
                        // left of the text.
                        val textImage = Utils.drawLabel(
                            it,
                            img,
                            isShowLabelHalo = viewModel.isShowLabelHalo,
                            labelTextSize = viewModel.propertyData.labelTextSize,
                            textColor = viewModel.propertyData.labelTextColor,
                            labelOpacity = viewModel.propertyData.labelOpacity,
                            typeface = viewModel.labelTypeface
                        )
                        // Puts the centre of the icon part on the position: a 40 px icon in a 135
                        // px bitmap gives 20 / 135, about 0.148.
                        anchor = Pair(
                            Utils.calculateMarkerAnchor(textImage.width, img.width),
                            0.5f
                        )
                        return@let textImage
                    } ?: viewModel.propertyData.label?.let {
                        val textImage = Utils.drawLabel(
                            it,
                            img,
                            isShowLabelHalo = viewModel.isShowLabelHalo,
                            labelTextSize = viewModel.propertyData.labelTextSize,
                            textColor = viewModel.propertyData.labelTextColor,
                            labelOpacity = viewModel.propertyData.labelOpacity,
                            typeface = viewModel.labelTypeface
                        )
                        anchor = Pair(Utils.calculateMarkerAnchor(textImage.width, img.width), 0.5f)
                        return@let textImage
                    } ?: run {
                        markerState = ICON
                        return renderBitmap()
                    }
                }
                ICON -> {
                    //IF its icon then its the icon file itself so just pass it along
                    anchor = Pair(.5f, 0.5f)
                    return details
                }
                LABEL, LABEL_ONLY -> {
                    val textImage: Bitmap?
                    //fall back to invisible when there is no label
                    if (viewModel.propertyData.formattedLabel != null) {
                        textImage = Utils.drawLabel(
                            viewModel.propertyData.formattedLabel,
                            isShowLabelHalo = viewModel.isShowLabelHalo,
                            iconFile = null,
                            labelTextSize = viewModel.propertyData.labelTextSize,
                            textColor = viewModel.propertyData.labelTextColor,
                            labelOpacity = viewModel.propertyData.labelOpacity,
                            typeface = viewModel.labelTypeface
                        )
                        // A negative x anchor puts the position left of the bitmap. With a 40 px
                        // icon and a 100 px label the anchor is -0.2, so the label starts 20 px,
                        // half an icon, right of the position, the same box markerToRectangle uses
                        // for LABEL_ONLY.
                        val xAnchor = if (markerState == LABEL_ONLY) {
                            -Utils.calculateMarkerAnchor(textImage.width, img.width)
                        } else {
                            .5f
                        }
                        anchor = Pair(xAnchor, 0.5f)
                    } else if (viewModel.propertyData.label != null) {
                        textImage = Utils.drawLabel(
                            viewModel.propertyData.label,
                            isShowLabelHalo = viewModel.isShowLabelHalo,
                            iconFile = null,
                            labelTextSize = viewModel.propertyData.labelTextSize,
                            textColor = viewModel.propertyData.labelTextColor,
                            labelOpacity = viewModel.propertyData.labelOpacity,
                            typeface = viewModel.labelTypeface
                        )
                        val xAnchor = if (markerState == LABEL_ONLY) {
                            -Utils.calculateMarkerAnchor(textImage.width, img.width)
                        } else {
                            .5f
                        }
                        anchor = Pair(xAnchor, 0.5f)
                    } else {
                        markerState = INVISIBLE
                        return renderBitmap()
                    }
                    return textImage
                }
                INVISIBLE -> return null
            }
        }
    }

    fun getMarker(): Marker? {
        return marker.safeAccess()
    }

    /**
     * Puts the prepared marker and ground overlay on the map, tags them with the id and drops
     * their options. The marker arrives hidden and is shown by a later ICON_VISIBILITY update;
     * polygons reach the map only through the ADD_POLYGON update.
     */
    open fun addMarker(map: GoogleMap) {
        markerOptions?.let { this.marker = map.addMarker(it) }
        this.marker?.tag = id
        markerOptions = null
        groundOverlayOptions?.let { this.groundOverlay = map.addGroundOverlay(it) }
        this.groundOverlay?.tag = id
        groundOverlayOptions = null
    }

    /**
     * Runs every queued edit in enum order with the current model, then empties the queue; edits
     * that launch coroutines, such as updateIcon, finish after this returns.
     */
    fun doUpdate(map: GoogleMap) {
        if (updates.isEmpty()) {
            return
        }
        updates.values.forEach { update -> update.invoke(viewModel, map) }
        updates.clear()
    }

    fun isVisible(): Boolean {
        return markerState != INVISIBLE
    }

    //We consider an icon a marker
    //If the marker has an icon mode than this uses the bitmap natural size
    //if the marker is in label mode than this uses the size of the label
    fun markerToRectangle(pos: Point): Rectangle {
        // Sizes are recomputed when a dimension is zero. If icon and label both stay zero wide,
        // ICON_LABEL below multiplies 0 by 0/0, which is NaN, and the method throws.
        if (markerSize.width() == 0F || markerSize.height() == 0F) {
            updateSizes(viewModel)
        }
        // Boxes are in screen pixels, shaped to match the anchor renderBitmap uses for each state,
        // and then moved to pos.
        val rectangle = when (markerState) {
            // The x shift equals half the icon width: a 40x40 icon and a 100x20 label give a
            // 140x40 box shifted by -20 and -20, so at pos 300,500 it spans 280,480 to 420,520.
            ICON_LABEL -> {
                RectF(markerSize).apply {
                    offset(
                        -(markerSize.width() * calculateMarkerAnchor(
                            markerSize.width()
                                .toInt(), iconSize.width().toInt()
                        )), -(markerSize.height() * .5f)
                    )
                }
            }
            ICON -> {
                RectF(iconSize).apply {
                    offset(
                        -(iconSize.width() * .5f),
                        -(iconSize.height() * .5f)
                    )
                }
            }
            LABEL -> {
                RectF(
                    labelSize
                ).apply {
                    offset(
                        -(labelSize.width() * .5f),
                        -(labelSize.height() * .5f)
                    )
                }
            }
            INVISIBLE -> {
                //invisible markers have no area
                RectF(0F, 0F, 0F, 0F)
            }
            LABEL_ONLY -> {
                RectF(labelSize).apply {
                    // The label starts half an icon width right of the position.
                    offset(iconSize.width() * .5f, -(labelSize.height() * .5f))
                }
            }
        }.apply {
            offset(pos.x.toFloat(), pos.y.toFloat())
        }
        // A NaN or inverted box is logged by isValidRect and rejected with an
        // IllegalStateException instead of being handed to the rtree geometry.
        if (!isValidRect(rectangle)) {
            throw IllegalStateException("Marker is not in a valid state: $markerState, rect: ${rectangle.toShortString()}")
        }
        return Geometries.rectangle(
            rectangle.left,
            rectangle.top,
            rectangle.right,
            rectangle.bottom
        )
    }

    // Only the first problem found is logged
    private fun isValidRect(rectangle: RectF): Boolean {
        var valid = true
        if(rectangle.left.isNaN()) {
            MPDebugLog.LogE(TAG, "Rect left is ${rectangle.left}, which is not permitted")
            valid = false
        } else if(rectangle.right.isNaN()) {
            MPDebugLog.LogE(TAG, "Rect right is ${rectangle.right}, which is not permitted")
            valid = false
        } else if(rectangle.top.isNaN()) {
            MPDebugLog.LogE(TAG, "Rect top is ${rectangle.top}, which is not permitted")
            valid = false
        } else if(rectangle.bottom.isNaN()) {
            MPDebugLog.LogE(TAG, "Rect bottom is ${rectangle.bottom}, which is not permitted")
            valid = false
        } else if(rectangle.left > rectangle.right) {
            MPDebugLog.LogE(TAG, "Rect left (${rectangle.left}) is larger than right (${rectangle.right}), which is not permitted")
            valid = false
        } else if(rectangle.top > rectangle.bottom) {
            MPDebugLog.LogE(TAG, "Rect top (${rectangle.top}) is larger than bottom (${rectangle.bottom}), which is not permitted")
            valid = false
        }
        return valid
    }

    fun isSelectable(): Boolean {
        return viewModel.propertyData.isSelectable
    }

    fun isMarkerClickable(): Boolean {
        return viewModel.propertyData.isMarkerClickable
    }

    /**
     * Moves the marker to the point MPFastSphericalUtils.interpolate gives for the animator's
     * current fraction between fromLatLng and toLatLng.
     */
    private fun updatePositionFraction(
        fromLatLng: LatLng,
        toLatLng: LatLng,
        state: ViewState,
        it: ValueAnimator
    ) {
        val v = it.animatedFraction
        val lng = MPFastSphericalUtils.interpolate(
            fromLatLng.toMPLatLng(),
            toLatLng.toMPLatLng(), v.toDouble()
        )
        state.marker.safeApply { position = lng.toLatLng() }
    }

    /**
     * Replaces any old listener so only the newest move drives the marker, then runs the fraction
     * from 0 to 1 over 1000 ms.
     */
    private fun animatePosition(toLatLng: LatLng, fromLatLng: LatLng) {
        val state = this
        animator.removeAllUpdateListeners()
        animator.addUpdateListener {
            updatePositionFraction(fromLatLng, toLatLng, state, it)
        }
        animator.setFloatValues(0F, 1F)
        animator.duration = 1000
        animator.start()
    }

    /**
     * Applies a changed anchor: a floor change jumps straight to the new point, while a move on
     * the same floor is animated.
     */
    private fun setPosition(model: MPViewModel, oldAnchor: MPPoint) {
        val anchor = model.anchor
        var intermediateAnchor: MPPoint? = null
        // stop a running move and continue from where the marker currently is
        if (animator.isRunning) {
            animator.removeAllUpdateListeners()
            animator.cancel()
            animator.end()
            intermediateAnchor = marker.safeAccess()?.position?.let { MPPoint(it.latitude, it.longitude) }
        }
        if (anchor.floorIndex != oldAnchor.floorIndex) {
            marker.safeApply { position = anchor.latLng.toLatLng() }
        } else {
            val startLatLng = if (intermediateAnchor != null) intermediateAnchor.latLng else oldAnchor.latLng
            animatePosition(anchor.latLng.toLatLng(), startLatLng.toLatLng())
        }
    }

    /**
     * Builds overlay options from model2DImage, or null when there is none, placed at the anchor
     * with the model's bearing and its width and height in meters.
     */
    private fun buildGroundOverlayOptions() {
        groundOverlayOptions = viewModel.model2DImage?.let { img ->
            //For a larger geometry area we want to render the overlay first, which means the lower z index
            val groundOverlayIndexRange = MPConstants.ZINDEX_RANGE_FOR_2D_MODELS
            val pivotPoint = groundOverlayIndexRange.upper
            val areaOverhead = groundOverlayIndexRange.lower
            //we offset this, as we want the smallest items to have the highest area, but we still want it to be limited by the given range
            val diffFromCenter = pivotPoint.toInt().minus(viewModel.geometry.area)
            val areaOffset = diffFromCenter.rem(areaOverhead.toInt()).plus(areaOverhead.toInt())
            val zIndex = Math.rint(areaOffset.toDouble()).toFloat()
            return@let GroundOverlayOptions()
                .bearing(viewModel.propertyData.model2DBearing.toFloat())
                .position(
                    LatLng(viewModel.anchor.lat, viewModel.anchor.lng),
                    viewModel.propertyData.model2DWidthMeters.toFloat(),
                    viewModel.propertyData.model2DHeightMeters.toFloat()
                )
                .zIndex(zIndex)
                .visible(true)
                .image(BitmapDescriptorFactory.fromBitmap(img))
        }
    }

    /**
     * icon(renderBitmap()) is evaluated before anchor(...) in this chain, so the anchor passed is
     * the one renderBitmap just set for that bitmap; the info window sits at the top edge, above
     * the same x.
     */
    private fun buildMarkerOptions(): MarkerOptions {
        val index = getMarkerZIndex()
        return MarkerOptions()
            .visible(false)
            .icon(renderBitmap()?.let { BitmapDescriptorFactory.fromBitmap(it) })
            .position(
                viewModel.anchor.latLng.toLatLng()
            )
            .zIndex(index)
            .title(viewModel.propertyData.label)
            .anchor(anchor.first, anchor.second)
            .infoWindowAnchor(anchor.first, 0.0f)
    }

    private fun createMarkerOptions() {
        markerOptions = buildMarkerOptions()
    }

    /**
     * Same formula as the ground overlay over the location-marker range: with lower 100 and upper
     * 1000, an area of 250 gives 150 and an area of 950 gives 150 too, since only the remainder
     * counts.
     */
    private fun getMarkerZIndex(): Float {
        val indexRange = MPConstants.ZINDEX_RANGE_FOR_LOCATION_MARKERS
        val pivotPoint = indexRange.upper
        val areaOverhead = indexRange.lower
        //we offset this, as we want the smallest items to have the highest area, but we still want it to be limited by the given range
        val diffFromCenter = pivotPoint.toInt().minus(viewModel.geometry.area)
        val areaOffset = diffFromCenter.rem(areaOverhead.toInt()).plus(areaOverhead.toInt())
        return Math.rint(areaOffset.toDouble()).toFloat()
    }

    /**
     * Rebuilds polygonOptions from the stored geometry: the first path of each polygon is its
     * outline and any further paths become holes. Every option starts hidden and not clickable.
     */
    private fun createPolygonOptions() {
        polygonOptions.clear()
        when (val geometry = viewModel.geometry) {
            is MPPolygonGeometry -> {
                // An empty path list leaves polygonOptions empty; the return also skips the
                // multi-polygon branch, which cannot match this geometry anyway.
                if (geometry.gmsPath.isEmpty()) return
                val zIndexerRange = MPConstants.ZINDEX_RANGE_FOR_POLYGON_OVERLAYS
                val pivotPoint = zIndexerRange.upper
                val areaOverhead = zIndexerRange.lower
                // abs keeps the offset non-negative, so for a positive lower the index lands in
                // [lower, 2 lower): with lower 100 and upper 1000, areas 250 and 1250 both give
                // 150.
                val diffFromCenter = abs(pivotPoint.toInt().minus(viewModel.geometry.area))
                val areaOffset = diffFromCenter.rem(areaOverhead.toInt()).plus(areaOverhead.toInt())
                val index = Math.rint(areaOffset.toDouble()).toFloat()
                polygonOptions.add(
                    PolygonOptions()
                        .visible(false)
                        .addAll(
                            geometry.gmsPath[0].toLatLngList()
                        )
                        .fillColor(
                            Utils.getColorInt(
                                viewModel.propertyData.fillColor,
                                viewModel.propertyData.fillOpacity.toFloat()
                            )
                        )
                        .strokeColor(
                            Utils.getColorInt(
                                viewModel.propertyData.strokeColor,
                                viewModel.propertyData.strokeOpacity.toFloat()
                            )
                        )
                        .strokeWidth(viewModel.propertyData.strokeWidth.toFloat())
                        .zIndex(index)
                        .clickable(false)
                        .also {
                            geometry.gmsPath.drop(1).forEach { hole ->
                                it.addHole(hole.toLatLngList())
                            }
                        }
                )
            }
        }
        when (val geometries = viewModel.geometry) {
            is MPMultiPolygonGeometry -> {
                // The return only skips the current part, so an empty part drops itself and the
                // later parts are still built.
                geometries.toMPPolygonGeometries().forEach { geom ->
                    if (geom.gmsPath.isEmpty()) return@forEach
                    //Polygons without a fill color are not rendered
                    //0 however is allowed to be rendered onto the map
                    if (viewModel.propertyData.fillColor != null) {
                        //For a larger geometry area we want to render the polygons first, which means the lower z index
                        val zIndexerRange = MPConstants.ZINDEX_RANGE_FOR_POLYGON_OVERLAYS
                        val pivotPoint = zIndexerRange.upper
                        val areaOverhead = zIndexerRange.lower
                        // Parts of a floor location get a fixed 18000; other parts use the area of
                        // the whole multi-polygon, so all parts of one model share one index.
                        val indexer =
                            if (viewModel.propertyData.locationType == "floor") 18000F else {
                                //we offset this, as we want the smallest items to have the highest area, but we still want it to be limited by the given range
                                val redoer = abs(pivotPoint.toInt().minus(viewModel.geometry.area))
                                val offset = redoer.rem(areaOverhead.toInt()).plus(areaOverhead.toInt())
                                Math.rint(offset.toDouble()).toFloat()
                            }
                        polygonOptions.add(
                            PolygonOptions()
                                .visible(false)
                                .addAll(geom.gmsPath[0].toLatLngList())
                                .fillColor(
                                    Utils.getColorInt(
                                        viewModel.propertyData.fillColor,
                                        viewModel.propertyData.fillOpacity.toFloat()
                                    )
                                )
                                .strokeColor(
                                    Utils.getColorInt(
                                        viewModel.propertyData.strokeColor,
                                        viewModel.propertyData.strokeOpacity.toFloat()
                                    )
                                )
                                .strokeWidth(viewModel.propertyData.strokeWidth.toFloat())
                                .zIndex(indexer)
                                .clickable(false)
                                .also {
                                    geom.gmsPath.drop(1).forEach { hole ->
                                        it.addHole(hole.toLatLngList())
                                    }
                                }
                        )
                    }
                }
            }
        }
    }

    /**
     * Applies at once; the state-changing methods queue it through ICON_VISIBILITY instead of
     * calling it directly.
     */
    fun changeMarkerVisibility(visible: Boolean) {
        marker.safeApply {
            isVisible = visible
        }
    }

    /**
     * Screen box of the label alone, or null for ICON, INVISIBLE or a null position. In ICON_LABEL
     * the box starts one full icon width right of the position, in LABEL_ONLY half an icon width,
     * and in LABEL it is centred.
     */
    fun labelMarkerToRect(position: Point?): RectF? {
        position ?: return null
        val rectF: RectF? = when (markerState) {
            ICON_LABEL -> {
                RectF(labelSize).apply {
                    offset(iconSize.width(), -(labelSize.height() * .5f))
                }
            }
            LABEL_ONLY -> {
                RectF(labelSize).apply {
                    offset(iconSize.width() * .5f, -(labelSize.height() * .5f))
                }
            }
            LABEL -> {
                RectF(labelSize)
                    .apply {
                        offset(
                            -(labelSize.width() * .5f),
                            -(labelSize.height() * .5f)
                        )
                    }
            }
            else -> null
        }
        //now set the position of the item
        rectF?.offset(position.x.toFloat(), position.y.toFloat())
        return rectF
    }

    /**
     * Measures the label by drawing formattedLabel without an icon and taking the bitmap size; a
     * null or blank formattedLabel gives an empty rect even when label is set.
     */
    fun calcLabelRect(viewModel: MPViewModel): RectF {
        val label = viewModel.propertyData.formattedLabel
        return if (label.isNullOrBlank()) {
            RectF()
        } else {
            val labelBitmap = Utils.drawLabel(
                label,
                iconFile = null,
                isShowLabelHalo = viewModel.isShowLabelHalo,
                labelTextSize = viewModel.propertyData.labelTextSize,
                textColor = viewModel.propertyData.labelTextColor,
                labelOpacity = viewModel.propertyData.labelOpacity,
                typeface = viewModel.labelTypeface
            )
            RectF(
                0.0F,
                0F,
                labelBitmap.width.toFloat(),
                labelBitmap.height.toFloat()
            )
        }
    }

    /**
     * Screen box of the icon centred on the position, or null when the state draws no icon or the
     * position is null.
     */
    fun iconMarkerToRectF(position: Point?): RectF? {
        return position?.let { pos ->
            when (markerState) {
                ICON_LABEL, ICON -> {
                    RectF(iconSize).apply {
                        offset(-(iconSize.width() * .5f), -(iconSize.height() * .5f))
                    }
                }
                else -> {
                    //there is no icon area for this marker state
                    null
                }
            }?.apply {
                offset(pos.x.toFloat(), pos.y.toFloat())
            }
        }
    }

    /**
     * Renders on the IO dispatcher and applies the result on the main dispatcher. With
     * forceRenderImage true a bitmap cached by finishShowLabel is reused; the cache is cleared
     * either way, so it serves one call at most. A null bitmap hides the marker instead of setting
     * an icon.
     */
    fun updateIcon(forceRenderImage: Boolean) {
        CoroutineScope(ioDispatcher).launch {
            val bitmap = if (forceRenderImage && cachedBitmap != null) cachedBitmap else renderBitmap()
            cachedBitmap = null
            if (bitmap != null) {
                withContext(mainDispatcher) {
                    marker.safeApply {
                        setIcon(BitmapDescriptorFactory.fromBitmap(bitmap))
                        // anchor was written by the renderBitmap call above, or by the one that
                        // produced the cached bitmap.
                        setAnchor(anchor.first, anchor.second)
                        setInfoWindowAnchor(anchor.first, 0.0f)
                    }
                }
            } else {
                withContext(mainDispatcher) {
                    changeMarkerVisibility(false)
                }
            }
        }
    }

    /**
     * Sets the requested state only when the data supports it, otherwise recurses into a fallback:
     * ICON_LABEL needs icon opacity above 0 and a non-blank label and drops to ICON or LABEL,
     * while ICON, LABEL and LABEL_ONLY drop to INVISIBLE. Reaching INVISIBLE queues a hide; the
     * other states queue nothing, leaving any show to the caller.
     */
    private fun setMarkerState(state: MarkerState) {
        when (state) {
            INVISIBLE -> {
                markerState = INVISIBLE
                updates[Updates.ICON_VISIBILITY] = { _, _ ->
                    changeMarkerVisibility(false)
                }
            }
            ICON_LABEL -> {
                markerState = when {
                    viewModel.propertyData.iconOpacity > 0 && !viewModel.propertyData.label.isNullOrBlank() -> {
                        ICON_LABEL
                    }
                    viewModel.propertyData.iconOpacity > 0 -> {
                        setMarkerState(ICON)
                        return
                    }
                    else -> {
                        setMarkerState(LABEL)
                        return
                    }
                }
            }
            ICON -> {
                when {
                    viewModel.propertyData.iconOpacity > 0 -> {
                        markerState = ICON
                    }
                    else -> {
                        setMarkerState(INVISIBLE)
                        return
                    }
                }
            }
            LABEL -> {
                when {
                    !viewModel.propertyData.label.isNullOrBlank() -> {
                        markerState = LABEL
                    }
                    else -> {
                        setMarkerState(INVISIBLE)
                        return
                    }
                }
            }
            LABEL_ONLY -> {
                when {
                    !viewModel.propertyData.label.isNullOrBlank() -> {
                        markerState = LABEL_ONLY
                    }
                    else -> {
                        setMarkerState(INVISIBLE)
                        return
                    }
                }
            }
        }
    }

    /**
     * Chooses the richest state the data allows and queues the matching visibility. The label is
     * checked before the icon alone, so a label with icon opacity 0 gives LABEL and an icon
     * without a label gives ICON.
     */
    fun resetMarker() {
        when {
            (viewModel.propertyData.iconOpacity > 0 && !viewModel.propertyData.label.isNullOrBlank()) -> {
                setMarkerState(ICON_LABEL)
                updates[Updates.ICON_VISIBILITY] = { _, _ ->
                    changeMarkerVisibility(true)
                }
            }
            !viewModel.propertyData.label.isNullOrBlank() -> {
                setMarkerState(LABEL)
                updates[Updates.ICON_VISIBILITY] = { _, _ ->
                    changeMarkerVisibility(true)
                }
            }
            viewModel.propertyData.iconOpacity > 0 -> {
                setMarkerState(ICON)
                updates[Updates.ICON_VISIBILITY] = { _, _ ->
                    changeMarkerVisibility(true)
                }
            }
            else -> {
                setMarkerState(INVISIBLE)
                updates[Updates.ICON_VISIBILITY] = { _, _ ->
                    changeMarkerVisibility(false)
                }
            }
        }
    }

    /**
     * Hides marker, polygons and overlay at once instead of through the queue; switching to
     * INVISIBLE also queues a hide for the next doUpdate.
     */
    fun hide() {
        setMarkerState(INVISIBLE)
        marker.safeApply { isVisible = false }
        polygons.forEach {
            it.isVisible = false
        }
        groundOverlay?.isVisible = false
        groundOverlay?.isClickable = false
    }

    /**
     * Queued variant: only the marker is hidden, at the next doUpdate.
     */
    fun hideMarker() {
        setMarkerState(INVISIBLE)
        updates[Updates.ICON_VISIBILITY] = { _, _->
            changeMarkerVisibility(false)
        }
    }

    /**
     * Asks for LABEL_ONLY, which falls back to INVISIBLE without a label, and queues a re-render
     * so the icon part leaves the bitmap.
     */
    fun hideIcon() {
        setMarkerState(LABEL_ONLY)
        updates[Updates.UPDATE_ICON] = { _, _ ->
            updateIcon(false)
        }
    }

    private fun changePolygonVisibility(visible: Boolean) {
        polygons.forEach { it.isVisible = visible }
    }

    private fun changeGroundOverlayVisibility(visible: Boolean) {
        groundOverlay?.isVisible = visible
        groundOverlay?.isClickable = visible
    }

    /**
     * The color is recomputed from the model passed by doUpdate and set on every polygon on the
     * map.
     */
    private fun updateFillColor(model: MPViewModel) {
        polygons.forEach {
            it.fillColor = Utils.getColorInt(
                model.propertyData.fillColor,
                model.propertyData.fillOpacity.toFloat()
            )
        }
    }

    private fun updateStrokeColor(model: MPViewModel) {
        polygons.forEach {
            it.strokeColor = Utils.getColorInt(
                model.propertyData.strokeColor,
                model.propertyData.strokeOpacity.toFloat()
            )
        }
    }

    private fun updateStrokeWidth(model: MPViewModel) {
        polygons.forEach {
            it.strokeWidth = model.propertyData.strokeWidth.toFloat()
        }
    }

    /**
     * Renders now so the bitmap matches the new state, refreshes the sizes, then queues
     * updateIcon(true) so the queued update reuses this bitmap instead of drawing it again.
     */
    private fun finishShowLabel() {
        cachedBitmap = renderBitmap()
        updateSizes(viewModel)
        updates[Updates.UPDATE_ICON] = { _, _ ->
            updateIcon(true)
        }
    }

    /**
     * With forceRenderImage true it adds a label where the data has one: INVISIBLE becomes LABEL
     * and ICON becomes ICON_LABEL. With false it removes labels: LABEL and LABEL_ONLY become
     * INVISIBLE and ICON_LABEL becomes ICON. Every path ends in finishShowLabel.
     */
    fun showLabel(forceRenderImage: Boolean) {
        when {
            forceRenderImage -> {
                //do we need to change to label data?
                if (markerState == INVISIBLE && !viewModel.propertyData.label.isNullOrBlank()) {
                    setMarkerState(LABEL)
                    // Returns here so finishShowLabel runs only once.
                    return finishShowLabel()
                }
                if (markerState == ICON && !viewModel.propertyData.label.isNullOrBlank()) {
                    setMarkerState(ICON_LABEL)
                }
            }
            markerState == LABEL || markerState == LABEL_ONLY -> {
                setMarkerState(INVISIBLE)
            }
            markerState == ICON_LABEL -> {
                setMarkerState(ICON)
            }
        }
        finishShowLabel()
    }

    /**
     * iconSize is empty when there is no image or the icon opacity is 0; markerSize is as wide as
     * icon plus label and as tall as the taller one, so a 40x40 icon and a 100x20 label give
     * 140x40.
     */
    private fun updateSizes(viewModel: MPViewModel) {
        iconSize = viewModel.image
            ?.takeIf { viewModel.propertyData.iconOpacity != 0.0 }
            ?.let { RectF(0f, 0f, it.width.toFloat(), it.height.toFloat()) } ?: RectF()
        if (!::labelSize.isInitialized) {
            labelSize = calcLabelRect(viewModel)
        }
        markerSize = RectF(
            0f, 0f,
            Utils.plusCoerceValue(iconSize.right, labelSize.right),
            Utils.maxOrZero(iconSize.bottom, labelSize.bottom)
        )
    }

    /**
     * Queues polygon visibility back to the model's isPolygonVisible, only for models with a
     * polygon.
     */
    fun resetPolygon() {
        if (viewModel.propertyData.hasPolygon()) {
            updates[Updates.AREA_VISIBILITY] = { _, _ ->
                changePolygonVisibility(viewModel.propertyData.isPolygonVisible)
            }
        }
    }

    /**
     * Queues the overlay back to the model's visibility flag; unlike changeGroundOverlayVisibility
     * it leaves clickability as it is.
     */
    fun resetGroundOverlay() {
        if (viewModel.propertyData.model2DImageId != null) {
            updates[Updates.OVERLAY_VISIBILITY] = { _, _ ->
                groundOverlay?.isVisible = viewModel.propertyData.isModel2DVisibility
            }
        }
    }

    /**
     * Restores a hidden label: INVISIBLE becomes LABEL, or ICON_LABEL when the icon opacity is not
     * 0, and ICON becomes ICON_LABEL. Sizes and an icon update follow in every case; without a
     * cached bitmap updateIcon(true) renders a fresh one.
     */
    fun resetLabel() {
        if (markerState == INVISIBLE && !viewModel.propertyData.label.isNullOrBlank()) {
            if (viewModel.propertyData.iconOpacity == 0.0) {
                setMarkerState(LABEL)
            } else {
                setMarkerState(ICON_LABEL)
            }
        } else if (markerState == ICON && !viewModel.propertyData.label.isNullOrBlank()) {
            setMarkerState(ICON_LABEL)
        }
        updateSizes(viewModel)
        updates[Updates.UPDATE_ICON] = { _, _ ->
            updateIcon(true)
        }
    }

    /**
     * Removes the marker and the polygons from the map and forgets them together with the polygon
     * options.
     */
    fun destroy() {
        marker?.tag = null
        marker?.remove()
        marker = null
        polygons.forEach { it.remove() }
        polygons.clear()
        polygonOptions.clear()
    }

    companion object Utils {

        /**
         * Draws text, optionally with an icon on its left, into a new ARGB_8888 bitmap. The width
         * is the widest trimmed line plus 15 px (5 margin and 10 padding) plus the icon width; the
         * height is the taller of icon and text, and multi-line text takes one paint line height
         * per line plus one descent. Text is centred in the area right of the icon, or in the
         * whole bitmap without an icon.
         */
        fun drawLabel(
            content: String,
            iconFile: android.graphics.Bitmap?,
            isShowLabelHalo: Boolean,
            labelTextSize: Int,
            textColor: String,
            labelOpacity: Float,
            typeface: Typeface
        ): android.graphics.Bitmap {

            // Text size goes through MapRenderer.getInPixels; the halo is a white shadow of radius
            // 5 with no offset around every glyph.
            val paint = TextPaint().apply {
                textSize = MapRenderer.getInPixels(labelTextSize).toFloat()
                isFakeBoldText = true
                isAntiAlias = true
                setTypeface(typeface)
                color = getColorInt(textColor, labelOpacity)
                if (isShowLabelHalo) {
                    setShadowLayer(5f, 0.0f, 0.0f, Color.parseColor("#FFFFFF"))
                }
            }

            // trim leading/trailing whitespace of every line
            val lines = content.split("\n")

            // Each line loses leading and trailing characters up to the space code point, which
            // covers spaces, tabs and control characters, while the line breaks are kept.
            val trimmedText = StringBuilder().apply {
                lines.forEachIndexed { index, line ->
                    append(line.trim { it <= ' ' })
                    if (index != lines.size - 1) append("\n")
                }
            }.toString()

            var textBounds = android.graphics.Rect() // bounds of text relative to start of the string

            val trimmedLines = trimmedText.split("\n")
            val multiLine = trimmedLines.size > 1

            // For several lines only the widest line is measured; its bounds give the width, and
            // the height is replaced further down.
            if (multiLine) {

                var largestLine = android.graphics.Rect()

                trimmedLines.forEach {
                    val lineBounds = android.graphics.Rect()
                    paint.getTextBounds(it, 0, it.length, lineBounds)
                    if (lineBounds.width() > largestLine.width()) {
                        largestLine = lineBounds
                    }
                }

                textBounds = largestLine

            } else {
                paint.getTextBounds(trimmedText, 0, trimmedText.length, textBounds)
            }


            // pad the text horizontally
            val marginChars = 5
            val padding = 10f.roundToInt()
            // A text 80 px wide gives 80 + 5 + 10 = 95.
            val marginPadding = textBounds.width() + marginChars + padding

            var bitmapWidth = marginPadding
            var bitmapHeight: Int
            var iconBounds: android.graphics.Rect

            if (iconFile != null) {
                bitmapWidth = marginPadding + iconFile.width
                bitmapHeight = Math.max(iconFile.height, textBounds.height())
                // iconBounds is the text area right of the icon, not the icon itself: a 40x40 icon
                // with that 95 px text gives a 135x40 bitmap and a text area from 45,0 to 135,40.
                iconBounds = android.graphics.Rect(
                    iconFile.width + marginChars,
                    0,
                    bitmapWidth,
                    bitmapHeight
                )
            } else {
                bitmapHeight = textBounds.height()
                iconBounds = android.graphics.Rect(0, 0, marginPadding, bitmapHeight)
            }

            // Ascent is negative, so descent minus ascent spans the full height of one line for
            // this paint.
            val lineHeight =
                (paint.descent() - paint.ascent()).toInt() // gives the specific line height for our current paint object.

            // adjust the height if the text is multiline
            if (multiLine && iconFile != null) {
                bitmapHeight = Math.max(
                    iconFile.height,
                    (lineHeight * trimmedLines.size) + paint.descent().toInt()
                )
            } else if (multiLine) {
                bitmapHeight = (lineHeight * trimmedLines.size) + paint.descent().toInt()
            }

            // An empty label measures 0 px tall; the width is at least 15, so only the height
            // needs this guard.
            if (bitmapHeight == 0) {
                bitmapHeight =
                    1 // don't want to return a 0 dimension bitmap, causes exception when trying to use it.
            }

            val bitmap = android.graphics.Bitmap.createBitmap(
                bitmapWidth,
                bitmapHeight,
                android.graphics.Bitmap.Config.ARGB_8888
            )

            val canvas = android.graphics.Canvas(bitmap)

            // getTextBounds is relative to the baseline with a negative top, so subtracting its
            // centre puts the text's centre on the area's centre: bounds 1,-15 to 81,5 in the
            // 45..135 by 0..40 area give x 49 and a baseline y of 25.
            var x = iconBounds.exactCenterX() - textBounds.exactCenterX()
            var y = iconBounds.exactCenterY() - textBounds.exactCenterY()

            if (multiLine) {
                if (iconFile == null) {
                    //explicitly set align to centre for multi line text.
                    paint.textAlign = Paint.Align.CENTER

                    // in centered mode, X should be the same for all lines of text
                    // to ensure they are all centered properly.
                    x = iconBounds.exactCenterX()
                }

                // Lines go downwards from the first baseline, one line height apart, and y ends
                // one line below the last line.
                trimmedLines.forEachIndexed { _, line ->
                    canvas.drawText(line, x, y, paint)
                    // move the y position one line down ready for the next line of text
                    y += lineHeight
                }
            } else {
                canvas.drawText(trimmedText, x, y, paint)
            }

            // compose the icon and text
            if (iconFile != null) {
                // For multi-line text the icon is shifted using the y reached after the last line;
                // single-line text leaves the icon at the top.
                var adjustIconY = 0f
                if (multiLine) {
                    val currentTextCenterY = y / 2
                    val difference = iconBounds.exactCenterY() - textBounds.exactCenterY()
                    adjustIconY = currentTextCenterY - difference
                }
                canvas.drawBitmap(iconFile, 0f, adjustIconY, paint)
            }

            return bitmap
        }

        /*
         * Returns the larger of the two values; a single null is ignored and two nulls give 0
         */
        fun maxOrZero(x: Float?, y: Float?): Float {
            // For example 3 and null give 3, while null and null give 0.
            return if (x == null || y == null) {
                x ?: y ?: 0F
            } else {
                max(x, y)
            }
        }

        /*
         * Normalizes null elements to a value of 0 and adds them together
         */
        fun plusCoerceValue(x: Float?, y: Float?): Float {
            return if (x == null || y == null) {
                x ?: y ?: 0F
            } else {
                x + y
            }
        }

        /**
         * Keeps the RGB bits and replaces the top byte: 0xFF336699 with alpha 128 gives
         * 0x80336699.
         */
        fun setAlphaComponent(color: Int, alpha: Int): Int {
            require(alpha in 0..255) { "alpha must be between 0 and 255." }
            return color and 0x00ffffff or (alpha shl 24)
        }

        /**
         * Unparseable colors and opacities that round outside 0..255 both end in the catch, since
         * parseColor and the require in setAlphaComponent throw IllegalArgumentException, and give
         * transparent. Opacity 0.5 becomes 128 because roundToInt rounds 127.5 up, while 1.2
         * becomes 306 and is rejected.
         */
        fun getColorInt(color: String, opacity: Float): Int {
            return try {
                val rgbColor = Color.parseColor(color)
                val alpha = (255 * opacity).roundToInt()
                setAlphaComponent(rgbColor, alpha)
            } catch (iae: IllegalArgumentException) {
                if (MPDebugLog.isDeveloperMode()) MPDebugLog.LogE(
                    "ViewState",
                    "Was not able to parse color $color"
                )
                Color.TRANSPARENT
            }
        }

        /**
         * Calculates the normalized distance to shift the anchor point so a bitmap with a label
         * is correctly placed on the marker position.<br></br>
         *
         * Setting anchor to the result of this shall make the center of the icon part of the
         * bitmap placed over the position.
         *
         * @return the <u>X-axis</u> distance to shift. on Y the anchor should be the center
         */
        fun calculateMarkerAnchor(
            phboBitmapWidth: Int,
            resizedBitmapWidth: Int,
            currentAnchor: Float = .5f,
            usePadding: Boolean = false
        ) =
            (resizedBitmapWidth * currentAnchor + if (usePadding) 5 else 0) / phboBitmapWidth
    }
}
