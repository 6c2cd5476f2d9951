/*
 * Draws a route as a base polyline with optional start and end markers, animates a second polyline
 * that grows along it, and positions the camera over a list of points. apply stores the style
 * settings under a lock. Then, on the main dispatcher, it clears earlier drawings, adds the new
 * ones and starts the shared ValueAnimator with this class as its listener. Each animation frame
 * computes the partial path on the IO dispatcher and swaps the animated polyline on the main
 * dispatcher. clear detaches the listener and removes every map object, while moveCamera uses only
 * the points it is given.
 */
package com.quadarix.googlemaps.internal

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.RoundCap
import com.google.maps.android.SphericalUtil
import com.quadarix.core.MPCameraViewFitMode
import com.quadarix.core.MPFastSphericalUtils
import com.quadarix.core.MPIRouteRenderer
import com.quadarix.core.MPPoint
import com.quadarix.core.MPViewModel
import com.quadarix.core.models.MPLatLng
import com.quadarix.core.models.MPLatLngBounds
import com.quadarix.googlemaps.converters.toLatLngBounds
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Renders a route on the map.
 */
class RouteRenderer(
    private val mMap: GoogleMap,
    activity: Context,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
): MPIRouteRenderer, ValueAnimator.AnimatorUpdateListener {

    /**
     * Turns path widths into pixel widths: width 4 at density 2.75 becomes 11.0 after the Int
     * truncation.
     */
    private val density: Float = activity.resources.displayMetrics.density

    private var startMarker: Marker? = null
    private var endMarker: Marker? = null

    /**
     * Points of the current route, replaced by each apply call and read by every animation frame
     * to rebuild the partial line.
     */
    private var routePoints: List<MPPoint>
    /**
     * Base line added by apply; frames only draw while it is non-null, so clearing it stops
     * further drawing.
     */
    private var routePolyline: Polyline? = null
    /**
     * Partial line for the latest frame; each frame replaces it.
     */
    private var animatedPolyline: Polyline? = null
    private var routeColor: Int = Color.BLUE
    private var routeAnimColor: Int = Color.MAGENTA
    /**
     * Width of the animated line, set only when apply runs with animation enabled.
     */
    private var routeWidth: Int = 0
    /**
     * One animator shared by all apply calls, running from 0 to 1; its value is the fraction of
     * the route length to draw.
     */
    private val animator = ValueAnimator.ofFloat(0f, 1f)
    private var animateRoute = true
    private var animationDuration = 1000L // Default 1sec animation duration

    var onMarkerClickedListener: MPIRouteRenderer.MPOnRouteMarkerClickedListener? = null

    init {
        routePoints = mutableListOf()
    }

    override
    fun apply(
        points: List<MPPoint>,
        pathColor: Int,
        animatedPathColor: Int,
        pathWidth: Int,
        animatedPathWidth: Int,
        animate: Boolean,
        animateLoop: Boolean,
        animDuration: Long,
        markerFrom: MPViewModel?,
        markerTo: MPViewModel?
    ) {
        // Settings are written under the object's lock, but the drawing below runs later on the
        // main dispatcher, after the lock has been released.
        synchronized(this) {
            this.also {
                it.animateRoute = animate
                it.animationDuration = animDuration
                it.routePoints = points
                it.routeColor = pathColor
                it.routeAnimColor = animatedPathColor
            }
            // Map objects are created on the main dispatcher, and the earlier route, markers and
            // animator listener are cleared first so repeated calls don't stack lines or
            // listeners.
            CoroutineScope(mainDispatcher).launch {
                this@RouteRenderer.clear()

                // The base line sits at z-index 30500, just below the animated line at 30501, with
                // both markers at 41000 above them.
                val aPoly: PolylineOptions = PolylineOptions().apply {
                    color(routeColor)
                    width((pathWidth * density).toInt().toFloat() )
                    geodesic(true)
                    startCap(RoundCap())
                    endCap(RoundCap())
                    zIndex(30500.0F)
                }

                // Every point is added in order, so the base line shows the whole route at once.
                points.forEach { latLng ->
                    aPoly.add(LatLng(latLng.lat, latLng.lng))
                }

                routePolyline = mMap.addPolyline(aPoly)
                routePolyline?.tag = "."

                // The start marker uses the model's image and is centred on the model's anchor.
                if (markerFrom != null) {
                    startMarker?.remove()
                    startMarker = null
                    val markerOpts = MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(markerFrom.image))
                        .position(LatLng(markerFrom.anchor.lat, markerFrom.anchor.lng))
                        .visible(true)
                        .zIndex(41000F)
                        .anchor(0.5f,0.5f)
                    startMarker = mMap.addMarker(markerOpts)
                    startMarker?.tag = "START_MARKER"
                }
                // The end marker is placed at the last route point rather than at the model's
                // anchor, so points must be non-empty when markerTo is given; last() throws
                // NoSuchElementException on an empty list.
                if (markerTo != null) {
                    endMarker?.remove()
                    endMarker = null
                    val markerOpts = MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(markerTo.image))
                        .position(LatLng(points.last().lat, points.last().lng))
                        .visible(true)
                        .zIndex(41000F)
                        .anchor(0.1f,0.5f)
                    endMarker = mMap.addMarker(markerOpts)
                    endMarker?.tag = "END_MARKER"
                }

                // Animate the polyline if requested
                if (animateRoute) {
                    // Frames read routeWidth, so it is set before the animator starts.
                    routeWidth = animatedPathWidth

                    animator.duration = animationDuration
                    // clear has just removed all update listeners, so this leaves exactly one.
                    animator.addUpdateListener(this@RouteRenderer)
                    // Looping restarts from 0 forever; otherwise a repeat count of 0 plays the
                    // growth once.
                    if (animateLoop) {
                        animator.repeatMode = ValueAnimator.RESTART
                        animator.repeatCount = ValueAnimator.INFINITE
                    } else {
                        animator.repeatCount = 0
                    }
                    animator.start()
                }
            }
        }
    }

    override
    fun clear() {
        // Detaching listeners first means the animator no longer calls onAnimationUpdate on this
        // renderer.
        animator.removeAllUpdateListeners()
        animator.cancel()
        startMarker?.remove()
        endMarker?.remove()
        routePolyline?.remove()
        animatedPolyline?.remove()
        // Nulling routePolyline makes frames still being computed skip drawing, and makes a second
        // clear call remove nothing.
        startMarker = null
        endMarker = null
        routePolyline = null
        animatedPolyline = null
    }

    override
    fun moveCamera(
        points: List<MPPoint>,
        animated: Boolean,
        animationDuration: Int,
        tilt: Float,
        fitMode: MPCameraViewFitMode,
        bottomPadding: Int,
        leftPadding: Int,
        rightPadding: Int,
        topPaddingInitialBearing: Int
    ) {
        // Calculate the initial route bounds (no padding)
        var minLat = Double.POSITIVE_INFINITY
        var maxLat = Double.NEGATIVE_INFINITY
        var maxLng = Double.NEGATIVE_INFINITY
        var minLng = Double.POSITIVE_INFINITY
        // Starting from opposite infinities lets the first point set every bound; for points (10,
        // 20) and (12, 18) the loop yields south-west (10, 18) and north-east (12, 20).
        for (point in points) {
            minLat = minLat.coerceAtMost(point.lat)
            minLng = minLng.coerceAtMost(point.lng)
            maxLat = maxLat.coerceAtLeast(point.lat)
            maxLng = maxLng.coerceAtLeast(point.lng)
        }
        val initialBounds = MPLatLngBounds(MPLatLng(minLat, minLng), MPLatLng(maxLat, maxLng))

        // Bearing and tilt go into this builder now; target and zoom are added once the fitting
        // zoom has been measured.
        val cameraPosBuilder = CameraPosition.Builder()

        // Calculate the bearing to follow the initial path
        var bearing = mMap.cameraPosition.bearing
        // With fewer than two points the current map bearing is kept.
        if (points.size > 1) {
            // Distance and bearing helper built for the first point's latitude.
            val spUtils = MPFastSphericalUtils(points.first().lat)

            // Use the path points to initiate camera animation
            val fromPoint = points.first()

            // Skip points until one lies far enough from the first point
            var toPoint = points[1]
            // The loop also visits the first point itself, at distance 0; the first point farther
            // than 1.0 becomes toPoint, and if there is none, points[1] stays.
            for (point in points) {
                if (spUtils.distance(fromPoint.latLng, point.latLng) > 1.0) {
                    toPoint = point
                    break
                }
            }

            val endPoint = points.last()
            // North-aligned uses 0, first-step uses the direction from the first point toward
            // toPoint, and start-to-end uses the direction toward the last point.
            bearing = when (fitMode) {
                MPCameraViewFitMode.NORTH_ALIGNED -> 0F
                MPCameraViewFitMode.FIRST_STEP_ALIGNED -> spUtils.bearing(fromPoint.latLng, toPoint.latLng).toFloat()
                MPCameraViewFitMode.START_TO_END_ALIGNED -> spUtils.bearing(fromPoint.latLng, endPoint.latLng).toFloat()
            }
        }

        cameraPosBuilder.tilt(tilt)
        cameraPosBuilder.bearing(bearing)

        // If the bearing is negative, flip the offsets
        if (bearing < 0f) {
            mMap.setPadding(rightPadding, leftPadding, bottomPadding, topPaddingInitialBearing)
        }
        // The current camera is saved so it can be restored after the fitting move.
        val currentBearingTmp = mMap.cameraPosition.bearing
        val currentTiltTmp = mMap.cameraPosition.tilt
        val currentZoomTmp = mMap.cameraPosition.zoom
        val currentTarget: LatLng = mMap.cameraPosition.target
        // This move, with 200 pixels of padding, makes the map compute the zoom that fits the
        // bounds; that zoom is read right after, then the saved camera is put back before the
        // final update.
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(initialBounds.toLatLngBounds(), 200))
        val postPositionTmp = mMap.cameraPosition.zoom
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(
            CameraPosition.Builder()
                .bearing(currentBearingTmp)
                .target(currentTarget)
                .tilt(currentTiltTmp)
                .zoom(currentZoomTmp)
                .build()))

        // The final view centres on the bounds, using the measured zoom with the chosen bearing
        // and tilt.
        cameraPosBuilder.target(initialBounds.toLatLngBounds().center)

        cameraPosBuilder.zoom(postPositionTmp)

        val cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosBuilder.build())
        // An animated move takes animationDuration milliseconds; otherwise the camera jumps at
        // once.
        if (animated) {
            mMap.animateCamera(cameraUpdate, animationDuration, null)
        } else {
            mMap.moveCamera(cameraUpdate)
        }
        // The padding is applied after the camera update has been issued. The four padding
        // arguments arrive in MPIRouteRenderer's order: left, top, right, bottom.
        mMap.setPadding(bottomPadding, leftPadding, rightPadding, topPaddingInitialBearing)
    }

    override
    fun setOnRouteMarkerClickedListener(listener: MPIRouteRenderer.MPOnRouteMarkerClickedListener?) {
        onMarkerClickedListener = listener
    }

    /**
     * Called on each animation frame; renders the part of the route that matches the
     * current animation progress.
     * @param animation provides the current progress of the animation.
     */
    override
    fun onAnimationUpdate(animation: ValueAnimator) {
        // Geometry runs on the IO dispatcher, in one coroutine per frame; only the map change
        // returns to the main dispatcher.
        CoroutineScope(ioDispatcher).launch {
            // Progress from 0 to 1, as set by the animator.
            val animationProgress = animation.animatedValue as Float
            val pOpts = PolylineOptions()
                .width((routeWidth * density).toInt().toFloat())
                .jointType(JointType.ROUND)
                .startCap(RoundCap())
                .endCap(RoundCap())
                .color(routeAnimColor)
                .geodesic(true)
                .zIndex(30501.0F)
            var totalPathLength = 0.0
            // Copying the list gives the frame a fixed snapshot even if apply replaces routePoints
            // meanwhile.
            val path = ArrayList(routePoints)
            var previous: MPPoint? = null
            // Summing distanceTo over consecutive points gives the whole route length.
            for (point in path) {
                if (previous != null) {
                    totalPathLength += previous.distanceTo(point)
                }
                previous = point
            }
            // Calculates the length of the path that should be animated
            val trimmedPathLength = animationProgress * totalPathLength

            var currentPathLength = 0.0

            // Adds whole points until the next one would pass the trimmed length, then adds one
            // interpolated point and stops. For two segments of length 100 at progress 0.75, the
            // trimmed length is 150: the first two points are added, and the end lies 50 past the
            // second point, toward the third.
            for (i in 0 until path.size) {
                val point = path[i]
                // The first point is always added whole; at progress 1 every point is added whole,
                // so the finished line matches the route.
                if (i != 0 && animationProgress != 1F) {
                    val previousPoint = path[i - 1]
                    // The additional distance that the currently analyzed path segment adds to the length
                    val additionalPathLength = previousPoint.distanceTo(point)
                    val newPathLength = currentPathLength + additionalPathLength

                    // If adding the next point exceeds the trimmed path length, only add the offset
                    if (newPathLength > trimmedPathLength) {
                        // Remaining distance still to draw inside this segment; it is always less
                        // than the segment length here, and computeOffset moves that far from the
                        // previous point along the heading from angleBetween.
                        val offsetDistance: Double = trimmedPathLength - currentPathLength

                        // Add the end point at the calculated displacement
                        pOpts.add(
                            SphericalUtil.computeOffset(
                                LatLng(previousPoint.lat, previousPoint.lng),
                                offsetDistance,
                                previousPoint.angleBetween(point)
                            )
                        )
                        break
                    }
                    pOpts.add(LatLng(point.lat, point.lng))
                    currentPathLength = newPathLength
                } else {
                    pOpts.add(LatLng(point.lat, point.lng))
                }
            }

            // Drawing only while the base line exists stops frames that finish after clear from
            // adding lines.
            withContext(mainDispatcher) {
                if (routePolyline?.points != null) {
                    // The new line is added before the old one is removed, so there is no moment
                    // with neither line on the map.
                    val newPolyline = mMap.addPolyline(pOpts)
                    animatedPolyline?.remove()
                    animatedPolyline = newPolyline
                }
            }
        }
    }
}
