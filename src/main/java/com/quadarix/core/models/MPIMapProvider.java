package com.quadarix.core.models;

import android.view.View;

import com.quadarix.core.MPDirectionsServiceExternalInterface;
import com.quadarix.core.MPDistanceMatrixServiceInterface;
import com.quadarix.core.MPIPositionPresenter;
import com.quadarix.core.MPIRouteRenderer;
import com.quadarix.core.MPLocationViewModel;
import com.quadarix.core.MPMapRendererConfig;
import com.quadarix.core.MPOnExtrusionClickListener;
import com.quadarix.core.MPViewModel;

import java.util.List;

/**
 * The interface for the map API used as the base for the map rendering.
 */
public interface MPIMapProvider {

    /**
     * Registers a callback to be invoked when a map is being clicked.
     *
     * @param listener the callback to be invoked when a map is being clicked
     */
    void setOnMapClickListener(IOnMapClickListener listener);

    /**
     * Registers a callback to be invoked when a marker is being clicked.
     */
    void setOnMarkerClickListener(MPOnMarkerClickListener listener);

    void setOnInfoWindowClickListener(MPOnInfoWindowClickListener listener);

    /**
     * Takes the same listener type as the info window click listener.
     */
    void setOnInfoWindowCloseListener(MPOnInfoWindowClickListener listener);

    void setOnCameraEventListener(MPCameraEventListener listener);

    boolean setMapStyle(MPMapStyleOptions styleOptions);


    /**
     * Padding values are given in the order left, top, right, bottom.
     */
    void setPadding(int left, int top, int right, int bottom);

    /**
     * Registers a callback to be invoked when a ground overlay is being clicked.
     *
     * @param listener the callback to be invoked when a ground overlay is being clicked
     */
    void setOnGroundoverlayClickListener(MPOnGroundoverlayClickListener listener);

    /**
     * Registers a callback to be invoked when a gltf 3D-extrusion is being clicked.
     *
     * @param listener the callback to be invoked when a gltf 3D-extrusion is being clicked
     */
    void setOnExtrusionClickListener(MPOnExtrusionClickListener listener);

    /**
     * Gives the operator used to move and query the camera of this map.
     */
    MPICameraOperator getCameraOperator();

    void deselectLocation();

    /**
     * Selects the location with this id, animated if animate is true, styled from the given view
     * model.
     */
    void selectLocation(String locationId, boolean animate, MPLocationViewModel locationViewModel);

    MPIRouteRenderer getRouteRenderer();

    /**
     * Releases the map held by the given view.
     */
    void destroyMap(View mapView);

    void clear();


    /**
     * Adds a tile overlay to the map.
     *
     * @param tileOverlayOptions information about the tile overlay that should be placed on the map
     *
     * @return an added tile overlay
     */

    MPITileOverlay addTileOverlay(final MPTileOverlayOptions tileOverlayOptions);


    /**
     * Sets the custom info window adapter for the map.
     *
     * @param adapter The adapter to use rendering the info windows.
     */

    void setInfoWindowAdapter(IInfoWindowAdapter adapter);

    MPIPositionPresenter getPositionPresenter();

    /**
     * The view models are rendered using the given renderer config.
     */
    void setViewModels(List<MPViewModel> viewModels, MPMapRendererConfig mapRendererConfig);

    /**
     * Get the external instance used for directions
     * @return the external service used for directions
     * @see MPDirectionsServiceExternalInterface
     */
    MPDirectionsServiceExternalInterface getDirectionsService();

    /**
     * Get the external instance used for distance matrix calculations
     * @return the external service used for distance matrix calculations
     * @see MPDistanceMatrixServiceInterface
     */
    MPDistanceMatrixServiceInterface getDistanceMatrixService();
}
