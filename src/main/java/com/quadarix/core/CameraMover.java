/*
 * Static helpers that move or animate the map camera through the provider's camera operator,
 * either onto one point or onto a bounds box. The class holds no state; each call fetches the
 * operator again, and a duration of 0 picks the operator's own default animation length.
 */
package com.quadarix.core;

import com.quadarix.core.models.MPCameraEventListener;
import com.quadarix.core.models.MPCameraPosition;
import com.quadarix.core.models.MPICameraOperator;
import com.quadarix.core.models.MPIMapProvider;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

final class CameraMover {

    /**
     * Returns without moving if the provider, current position or point is null. Tilt and bearing
     * come from the current position, and zoom comes from the argument only when it is above 0, so
     * with a current zoom of 17, zoom 0 or -1 keeps 17.
     */
    static void moveCameraToPoint(MPIMapProvider mMapProvider, MPCameraPosition currentCameraPosition,
                                         MPPoint point, boolean animated, float zoom, int durationMs, MPCameraEventListener cameraEventListener) {
        if (mMapProvider == null || currentCameraPosition == null || point == null) {
            return;
        }

        MPCameraPosition cameraPosition = new MPCameraPosition.Builder()
                .setTarget(point.getLatLng())
                .setZoom(zoom > 0 ? zoom : currentCameraPosition.getZoom())
                .setTilt(currentCameraPosition.getTilt())
                .setBearing(currentCameraPosition.getBearing())
                .build();

        if (animated) {
            boolean useDefaultDuration = durationMs == 0;
            MPICameraOperator mapOperator = mMapProvider.getCameraOperator();

            if(useDefaultDuration)
                mapOperator.animateCamera(cameraPosition, null);
            else
                mapOperator.animateCamera(cameraPosition, durationMs, null);

        } else {
            mMapProvider.getCameraOperator().moveCamera(cameraPosition);
        }
    }

    /**
     * With isBoundingBox set, the camera fits the bounds plus padding. Otherwise an animated move
     * targets only the bounds' center, while a move without animation still fits the whole bounds.
     * There is no null check, so a null mapProvider throws NullPointerException.
     */
    static void moveCameraToBounds(MPIMapProvider mapProvider, MPLatLngBounds bounds, int mapPadding, boolean animation, int durationMs, MPCameraEventListener cameraEventListener, boolean isBoundingBox){
        if(isBoundingBox){
            if (animation) {
                boolean useDefaultDuration = durationMs == 0;
                MPICameraOperator mapOperator = mapProvider.getCameraOperator();
                if (useDefaultDuration)
                    mapOperator.animateCamera(bounds, mapPadding);
                else if (useDefaultDuration)
                    mapOperator.animateCamera(bounds, mapPadding, null);
                else
                    mapOperator.animateCamera(bounds, durationMs, mapPadding, null);
            } else {
                mapProvider.getCameraOperator().moveCamera(bounds, mapPadding);
            }
        }
        else {
            if (animation) {
                boolean useDefaultDuration = durationMs == 0;
                MPICameraOperator mapOperator = mapProvider.getCameraOperator();
                MPLatLng centerCoordinates = bounds.getCenter();
                if (useDefaultDuration)
                    mapOperator.animateCamera(centerCoordinates);
                else if (useDefaultDuration)
                    mapOperator.animateCamera(centerCoordinates, null);
                else
                    mapOperator.animateCamera(centerCoordinates, durationMs, null);
            } else {
                mapProvider.getCameraOperator().moveCamera(bounds, mapPadding);
            }
        }
    }

    /**
     * Does nothing when the provider or bounds is null; the animated branch always uses the
     * operator's default duration.
     */
    static void fitCameraToBounds(MPIMapProvider mapProvider, MPLatLngBounds latLngBounds, boolean animate, int padding){
        if(mapProvider!=null && latLngBounds != null){
            MPICameraOperator camera = mapProvider.getCameraOperator();
            if(animate){
                camera.animateCamera(latLngBounds, padding);
            }else{
                camera.moveCamera(latLngBounds, padding);
            }
        }
    }

}
