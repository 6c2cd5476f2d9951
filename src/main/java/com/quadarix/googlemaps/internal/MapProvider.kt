/*
 * Connects the SDK's map-provider contract to a Google Maps GoogleMap instance, handing location
 * rendering to MapRenderer and routes to a lazily built RouteRenderer. Render requests from
 * setViewModels go through a DispatchQueue on the default dispatcher. Map setup and listener
 * registration are launched on the main dispatcher, so they take effect after the calling method
 * returns. The selected location (id plus marker) is shared by selectLocation, deselectLocation
 * and setViewModels, which selects it again after each render. Marker and ground overlay clicks
 * read MapRenderer's view state to choose between the map click listener and the specific
 * listener. destroyMap clears the map and stops the queue.
 */
package com.quadarix.googlemaps.internal

import android.content.Context
import android.view.View
import com.quadarix.core.MPDirectionsServiceExternalInterface
import com.quadarix.core.MPDistanceMatrixServiceInterface
import com.quadarix.core.MPIPositionPresenter
import com.quadarix.core.MPIRouteRenderer
import com.quadarix.core.MPLocationViewModel
import com.quadarix.core.MPMapRendererConfig
import com.quadarix.core.MPOnExtrusionClickListener
import com.quadarix.core.MPViewModel
import com.quadarix.core.models.IInfoWindowAdapter
import com.quadarix.core.models.IOnMapClickListener
import com.quadarix.core.models.MPCameraEvent
import com.quadarix.core.models.MPCameraEventListener
import com.quadarix.core.models.MPICameraOperator
import com.quadarix.core.models.MPIMapProvider
import com.quadarix.core.models.MPITileOverlay
import com.quadarix.core.models.MPMapStyleOptions
import com.quadarix.core.models.MPOnGroundoverlayClickListener
import com.quadarix.core.models.MPOnInfoWindowClickListener
import com.quadarix.core.models.MPOnMarkerClickListener
import com.quadarix.core.models.MPTileOverlayOptions
import com.quadarix.googlemaps.MPMarker
import com.quadarix.googlemaps.R
import com.quadarix.googlemaps.converters.internal.TileOverlayOptionsConverter
import com.quadarix.googlemaps.converters.toMPLatLng
import com.quadarix.googlemaps.services.directions.DirectionsService
import com.quadarix.googlemaps.services.distancematrix.DistanceMatrixService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker

/**
 * The MapProvider interfaces map updates to Google's Maps API.
 *
 * It implements the MPIMapProvider interface.
 */
class MapProvider(
    private val mGoogleMap: GoogleMap, // Google map to render into
    private val apiKey: String?, // Api key with access to directions and distance matrix APIs
    private val context: Context, // Context
    applyMapStyle: Boolean = true, // Whether to apply the default map style on creation or not
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : MPIMapProvider {

    /**
     * Created once per provider, so every getter call returns the same instance.
     */
    private val cameraOperator: MPICameraOperator = CameraOperator(mGoogleMap)
    private val positionPresenter: MPIPositionPresenter = PositionPresenter(mGoogleMap)
    private val directionsService: MPDirectionsServiceExternalInterface =
        DirectionsService(apiKey, context)
    private val distanceMatrixService: MPDistanceMatrixServiceInterface =
        DistanceMatrixService(apiKey, context)
    /**
     * Display density scale factor, read once from the context at construction; internal
     * visibility lets code in the same module read it.
     */
    internal val screenDensity: Float = context.resources.displayMetrics.density
    /**
     * The renderer receives this provider as well as the map and both dispatchers.
     */
    private val mapRenderer = MapRenderer(mGoogleMap, this, mainDispatcher, ioDispatcher)
    /**
     * setViewModels adds render jobs here, and destroyMap stops it.
     */
    private val dispatchQueue = DispatchQueue(defaultDispatcher)

    /**
     * The id of the selected location, paired with the marker found for it at selection time. The
     * marker is null when nothing was rendered for that id yet.
     */
    private var selectedLocation: Pair<String, Marker?>? = null
    /**
     * Stays null until getRouteRenderer is first called, so the route-marker callback in the
     * marker click handler is skipped before then.
     */
    private var routeRenderer: RouteRenderer? = null

    // Event listeners
    private var mapClickListener: IOnMapClickListener? = null

    /**
     * GoogleMap calls must run on the main thread, so setup is launched on the main dispatcher
     * instead of running inside the constructor.
     */
    init {
        CoroutineScope(mainDispatcher).launch {
            if (applyMapStyle) {
                // Set map style by using the json style string defined in /res/raw/misdk_map_style
                mGoogleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                        context,
                        R.raw.misdk_map_style
                    )
                )
            }

            // Turns off Google's own indoor maps, level picker, map toolbar and 3D buildings.
            mGoogleMap.setIndoorEnabled(false)
            mGoogleMap.uiSettings.setIndoorLevelPickerEnabled(false)
            mGoogleMap.uiSettings.setMapToolbarEnabled(false)
            mGoogleMap.setBuildingsEnabled(false)
            FloorBridge(context)
        }
    }

    /**
     * Converts the SDK options to Google options and wraps the result; a null from the map yields
     * null.
     */
    override fun addTileOverlay(mpTileOverlayOptions: MPTileOverlayOptions): MPITileOverlay? {
        return mGoogleMap.addTileOverlay(
            TileOverlayOptionsConverter.toTileOverlayOptions(mpTileOverlayOptions)
        )?.let { tileOverlay ->
            TileOverlay(tileOverlay)
        }
    }

    /**
     * Clears the renderer's own state first, then removes every marker, overlay and shape from the
     * GoogleMap.
     */
    override fun clear() {
        // Clear MapRenderer
        mapRenderer.clear()

        // Clear map
        mGoogleMap.clear()
    }

    override fun deselectLocation() {
        // Hides the info window of the marker stored at selection, if there is one, and then
        // forgets the selection.
        selectedLocation?.second?.safeAccess()?.hideInfoWindow()

        selectedLocation = null
    }

    /**
     * Clears all content, pauses a MapView, and stops the render queue, so queued renders cannot
     * run on the destroyed map.
     */
    override fun destroyMap(view: View?) {
        clear()

        // Pause map
        if (view is MapView) {
            // Other view types skip pausing and are only cleared.
            view.onPause()
            // Detach all views to force a call to 'onDetach' inside the google maps library.
            view.removeAllViews()
        }

        dispatchQueue.stop()
    }

    override fun getCameraOperator(): MPICameraOperator {
        return cameraOperator
    }

    override fun getDirectionsService(): MPDirectionsServiceExternalInterface {
        return directionsService
    }

    override fun getDistanceMatrixService(): MPDistanceMatrixServiceInterface {
        return distanceMatrixService
    }

    override fun getPositionPresenter(): MPIPositionPresenter {
        return positionPresenter
    }

    /**
     * Built on the first call and reused afterwards, so route state and its marker listener
     * persist between calls.
     */
    override fun getRouteRenderer(): MPIRouteRenderer {
        if (routeRenderer == null) {
            routeRenderer = RouteRenderer(mGoogleMap, context, mainDispatcher, ioDispatcher)
        }

        return routeRenderer!!
    }

    override fun selectLocation(
        locationId: String?,
        zoom: Boolean,
        locationViewModel: MPLocationViewModel?,
    ) {
        // A null id leaves the current selection unchanged.
        if (locationId != null) {
            // The marker is looked up by the same id MapRenderer uses as the marker tag.
            val currentMarker = mapRenderer.getMarker(locationId)

            // The id is kept with the marker so deselectLocation can reach the same marker
            // later. Without a rendered marker yet, the next render shows the info window.
            selectedLocation = locationId to currentMarker
            currentMarker.safeAccess()?.showInfoWindow()
        }
    }

    /**
     * A null adapter restores Google's default info windows. Otherwise each Google callback wraps
     * its marker in a new MPMarker before delegating.
     */
    override fun setInfoWindowAdapter(infoWindowAdapter: IInfoWindowAdapter?) {
        if (infoWindowAdapter == null) {
            mGoogleMap.setInfoWindowAdapter(null)
        } else {
            mGoogleMap.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
                override fun getInfoContents(p0: Marker): View? =
                    infoWindowAdapter.getInfoContents(
                        MPMarker(p0)
                    )

                override fun getInfoWindow(p0: Marker): View? =
                    infoWindowAdapter.getInfoWindow(
                        MPMarker(p0)
                    )
            })
        }
    }

    /**
     * Returns GoogleMap.setMapStyle's result, which is false when the JSON could not be parsed. A
     * null argument passes null and removes the custom style.
     */
    override fun setMapStyle(mapStyleOptions: MPMapStyleOptions?): Boolean {
        return mGoogleMap.setMapStyle(mapStyleOptions?.let { MapStyleOptions(it.getJson()) })
    }

    /**
     * All four camera callbacks report to the same listener. With a null listener, the lambdas are
     * still installed and do nothing.
     */
    override fun setOnCameraEventListener(cameraEventListener: MPCameraEventListener?) {
        CoroutineScope(mainDispatcher).launch {
            mGoogleMap.setOnCameraMoveStartedListener { reason -> cameraEventListener?.onCameraEvent(convertCameraEvent(reason)) }
            mGoogleMap.setOnCameraMoveListener { cameraEventListener?.onCameraEvent(MPCameraEvent.ON_MOVE) }
            mGoogleMap.setOnCameraMoveCanceledListener { cameraEventListener?.onCameraEvent(MPCameraEvent.MOVE_CANCELLED) }
            mGoogleMap.setOnCameraIdleListener { cameraEventListener?.onCameraEvent(MPCameraEvent.IDLE) }
        }
    }

    override fun setOnExtrusionClickListener(extrusionClickListener: MPOnExtrusionClickListener?) {
    }

    /**
     * A null listener removes the Google handler. Otherwise the overlay tag is used as the
     * view-state id.
     */
    override fun setOnGroundoverlayClickListener(groundoverlayClickListener: MPOnGroundoverlayClickListener?) {
        CoroutineScope(mainDispatcher).launch {
            if (groundoverlayClickListener == null) {
                mGoogleMap.setOnGroundOverlayClickListener(null)
            } else {
                mGoogleMap.setOnGroundOverlayClickListener { overlay ->

                    val selectable = mapRenderer.getViewState(overlay.tag as String?)?.isSelectable()

                    // Only an explicit false counts as unselectable. A click on such an overlay is
                    // reported as a map click at the overlay's position, while an unknown id (null
                    // view state) goes to the overlay listener.
                    if (selectable == false) {
                        mapClickListener?.onMapClick(
                            overlay.position.toMPLatLng()
                        )
                    } else {
                        groundoverlayClickListener.onOverlayClicked(overlay.tag as String?)
                    }
                }
            }
        }
    }

    /**
     * Replaces any earlier info-window click handler; a null listener leaves a handler that
     * ignores clicks.
     */
    override fun setOnInfoWindowClickListener(infoWindowClickListener: MPOnInfoWindowClickListener?) {
        CoroutineScope(mainDispatcher).launch {
            mGoogleMap.setOnInfoWindowClickListener { marker -> infoWindowClickListener?.onInfoWindowClick(MPMarker(marker)) }
        }
    }

    /**
     * Close events are delivered through the click listener type, again with the closed marker
     * wrapped in MPMarker.
     */
    override fun setOnInfoWindowCloseListener(infoWindowCloseListener: MPOnInfoWindowClickListener?) {
        CoroutineScope(mainDispatcher).launch {
            mGoogleMap.setOnInfoWindowCloseListener { marker ->
                infoWindowCloseListener?.onInfoWindowClick(MPMarker(marker))
            }
        }
    }

    /**
     * The field is updated at once, so the marker and overlay handlers forward to the new listener
     * even before the Google handler is installed on the main thread.
     */
    override fun setOnMapClickListener(mapClickListener: IOnMapClickListener?) {
        this.mapClickListener = mapClickListener
        CoroutineScope(mainDispatcher).launch {
            mGoogleMap.setOnMapClickListener { latlng ->
                mapClickListener?.onMapClick(latlng.toMPLatLng())
            }
        }
    }

    /**
     * Returning true consumes the click, which suppresses Google's default camera move and info
     * window. The else branches return whatever onMarkerClick returns.
     */
    override fun setOnMarkerClickListener(markerClickListener: MPOnMarkerClickListener?) {
        CoroutineScope(mainDispatcher).launch {
            if (markerClickListener == null) {
                mGoogleMap.setOnMarkerClickListener(null)
            } else {
                mGoogleMap.setOnMarkerClickListener { marker ->
                    val selectable =
                        mapRenderer.getViewState(marker.tag as String?)?.isSelectable() == false

                    val markerClickable =
                        mapRenderer.getViewState(marker.tag as String?)?.isMarkerClickable() == false

                    // Either flag being explicitly false sends the click to the map listener. For
                    // example, a marker whose view state is not selectable behaves like a tap on
                    // the map at its position, and the click is consumed.
                    if (selectable || markerClickable) {
                        mapClickListener?.onMapClick(marker.position.toMPLatLng())

                        true
                    } else {
                        // Route start and end markers first notify the route renderer with their
                        // tag, then the general marker listener.
                        when (marker.tag) {
                            "START_MARKER", "END_MARKER" -> {
                                routeRenderer?.onMarkerClickedListener?.onRouteMarkerClicked(
                                    marker.tag as String
                                )
                                markerClickListener.onMarkerClick(MPMarker(marker))
                            }

                            else -> markerClickListener.onMarkerClick(MPMarker(marker))
                        }
                    }
                }
            }
        }
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        mGoogleMap.setPadding(left, top, right, bottom)
    }

    /**
     * The list is copied before being queued, so later changes to the caller's list do not affect
     * the render.
     */
    override fun setViewModels(locationViewModels: List<MPViewModel>, config: MPMapRendererConfig) {
        dispatchQueue.add {
            mapRenderer.renderLocations(locationViewModels.toMutableList(), config)
            // A render hides the markers, which closes an info window, so the selected location's
            // opens again.
            selectedLocation?.let { withContext(mainDispatcher) { selectLocation(it.first, false, null) } }
        }
    }

    // Maps the camera move start reason (1 = gesture, 3 = developer animation) to a camera event
    private fun convertCameraEvent(reason: Int) = when (reason) {
        // Any other reason value, such as 2, maps to an API animation.
        1 -> MPCameraEvent.MOVE_STARTED_GESTURE
        3 -> MPCameraEvent.MOVE_STARTED_DEVELOPER_ANIMATION
        else -> MPCameraEvent.MOVE_STARTED_API_ANIMATION
    }
}
