/*
 * Implements the core camera interface on top of one GoogleMap. Each call converts core positions,
 * coordinates or bounds to Google types with the converter helpers, builds a CameraUpdate and
 * hands it to moveCamera, which jumps at once, or to animateCamera, which eases there. Overloads
 * that take a listener turn the map's finish and cancel callbacks into core camera events. The
 * getters read map state back the opposite way, and the map is the only state, set once at
 * construction.
 */
package com.quadarix.googlemaps.internal;

import com.google.android.gms.maps.model.CameraPosition;
import com.quadarix.core.MPIProjection;
import com.quadarix.core.models.MPCameraEvent;
import com.quadarix.core.models.MPCameraEventListener;
import com.quadarix.core.models.MPCameraPosition;
import com.quadarix.core.models.MPICameraOperator;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;
import com.quadarix.googlemaps.MPProjection;
import com.quadarix.googlemaps.converters.CameraPositionConverterKt;
import com.quadarix.googlemaps.converters.LatLngBoundsConverterKt;
import com.quadarix.googlemaps.converters.LatLngConverterKt;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;

/**
 * Camera operations backed by a Google map.
 */
public final class CameraOperator implements MPICameraOperator {
    /**
     * Every camera call goes to this map, and GoogleMap must be used from the main thread, so
     * these methods must be too.
     */
    private final GoogleMap mGoogleMap;

    public CameraOperator(GoogleMap mGoogleMap) {
        this.mGoogleMap = mGoogleMap;
    }

    @Override
    public void animateCamera(MPCameraPosition cameraPosition) {
        // With no callback, the caller cannot tell whether this animation finished or was cut
        // short by a later camera change or a user gesture.
        mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPositionConverterKt.toCameraPosition(cameraPosition)));
    }

    @Override
    public void moveCamera(MPCameraPosition cameraPosition) {
        mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPositionConverterKt.toCameraPosition(cameraPosition)));
    }

    @Override
    public void animateCamera(MPCameraPosition cameraPosition, int durationMs, MPCameraEventListener listener) {
        // durationMs must be strictly positive, or the Google map throws IllegalArgumentException;
        // a value of 0 fails. The listener may be null, in which case the callback is still
        // registered and ignores both events.
        mGoogleMap.animateCamera(
            CameraUpdateFactory.newCameraPosition(CameraPositionConverterKt.toCameraPosition(cameraPosition)),
            durationMs,
            new GoogleMap.CancelableCallback() {
                // Runs once the camera reaches its target, and is reported as FINISHED.
                @Override
                public void onFinish() {
                    if (listener != null) {
                        listener.onCameraEvent(MPCameraEvent.FINISHED);
                    }
                }

                // Runs when the animation stops early, for example through a newer camera move or
                // a user gesture, and is reported as CANCELLED; only one of the two callbacks
                // fires for each animation.
                @Override
                public void onCancel() {
                    if (listener != null) {
                        listener.onCameraEvent(MPCameraEvent.CANCELLED);
                    }
                }
            }
        );
    }

    @Override
    public void moveCamera(MPLatLng latLng) {
        // Keeps the current zoom, tilt and bearing and only recentres on the point.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(LatLngConverterKt.toLatLng(latLng)));
    }

    @Override
    public void animateCamera(MPCameraPosition cameraPosition, MPCameraEventListener listener) {
        mGoogleMap.animateCamera(
            CameraUpdateFactory.newCameraPosition(CameraPositionConverterKt.toCameraPosition(cameraPosition)),
            new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    if (listener != null) {
                        listener.onCameraEvent(MPCameraEvent.FINISHED);
                    }
                }

                @Override
                public void onCancel() {
                    if (listener != null) {
                        listener.onCameraEvent(MPCameraEvent.CANCELLED);
                    }
                }
            }
        );
    }

    @Override
    public void moveCamera(MPLatLng latLng, float zoom) {
        // Sets the centre and zoom together; the map clamps zoom to its own range, so asking for
        // 25 on a map whose maximum is 21 gives 21.
        mGoogleMap.moveCamera(
            CameraUpdateFactory.newLatLngZoom(LatLngConverterKt.toLatLng(latLng), zoom)
        );
    }

    @Override
    public void animateCamera(MPLatLng latLng) {
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(LatLngConverterKt.toLatLng(latLng)));
    }

    @Override
    public void moveCamera(MPLatLngBounds mpLatLngBounds, int padding) {
        // This form needs the map to have been laid out, and calling it earlier makes the Google
        // map throw IllegalStateException. Padding is in pixels on every side, so padding 50 on a
        // 1080-pixel-wide view fits the bounds into 980 pixels across.
        mGoogleMap.moveCamera(
            CameraUpdateFactory.newLatLngBounds(
                LatLngBoundsConverterKt.toLatLngBounds(mpLatLngBounds),
                padding
            )
        );
    }

    @Override
    public void animateCamera(MPLatLng latLng, float zoom) {
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLngConverterKt.toLatLng(latLng), zoom));
    }

    @Override
    public void moveCamera(MPLatLngBounds mpLatLngBounds, int width, int height, int padding) {
        // Passing width and height in pixels lets this run before layout: the bounds are fitted at
        // the greatest zoom into a box of that size, less padding, centred on the map.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(LatLngBoundsConverterKt.toLatLngBounds(mpLatLngBounds), width, height, padding));
    }

    @Override
    public void animateCamera(MPLatLng latLng, int durationMs, MPCameraEventListener listener) {
        // Uses the same finish and cancel bridging as the position overload, for a plain recentre
        // over durationMs.
        mGoogleMap.animateCamera(
            CameraUpdateFactory.newLatLng(LatLngConverterKt.toLatLng(latLng)),
            durationMs,
            new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    if (listener != null) {
                        listener.onCameraEvent(MPCameraEvent.FINISHED);
                    }
                }

                @Override
                public void onCancel() {
                    if (listener != null) {
                        listener.onCameraEvent(MPCameraEvent.CANCELLED);
                    }
                }
            }
        );
    }

    @Override
    public void animateCamera(MPLatLng latLng, MPCameraEventListener listener) {
        mGoogleMap.animateCamera(
            CameraUpdateFactory.newLatLng(LatLngConverterKt.toLatLng(latLng)),
            new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    if (listener != null) {
                        listener.onCameraEvent(MPCameraEvent.FINISHED);
                    }
                }

                @Override
                public void onCancel() {
                    if (listener != null) {
                        listener.onCameraEvent(MPCameraEvent.CANCELLED);
                    }
                }
            }
        );
    }

    @Override
    public void animateCamera(MPLatLngBounds mpLatLngBounds, int padding) {
        // Has the same layout requirement as moveCamera with bounds and padding.
        mGoogleMap.animateCamera(
            CameraUpdateFactory.newLatLngBounds(
                LatLngBoundsConverterKt.toLatLngBounds(mpLatLngBounds),
                padding
            )
        );
    }

    @Override
    public void animateCamera(MPLatLngBounds mpLatLngBounds, int durationMs, int padding, MPCameraEventListener listener) {
        // The core signature takes duration before padding; padding goes into the update, while
        // duration goes to animateCamera.
        mGoogleMap.animateCamera(
            CameraUpdateFactory.newLatLngBounds(
                LatLngBoundsConverterKt.toLatLngBounds(mpLatLngBounds),
                padding
            ),
            durationMs,
            new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    if (listener != null) {
                        listener.onCameraEvent(MPCameraEvent.FINISHED);
                    }
                }

                @Override
                public void onCancel() {
                    if (listener != null) {
                        listener.onCameraEvent(MPCameraEvent.CANCELLED);
                    }
                }
            }
        );
    }

    @Override
    public void animateCamera(MPLatLngBounds mpLatLngBounds, int padding, MPCameraEventListener listener) {
        mGoogleMap.animateCamera(
            CameraUpdateFactory.newLatLngBounds(
                LatLngBoundsConverterKt.toLatLngBounds(mpLatLngBounds),
                padding
            ),
            new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    if (listener != null) {
                        listener.onCameraEvent(MPCameraEvent.FINISHED);
                    }
                }

                @Override
                public void onCancel() {
                    if (listener != null) {
                        listener.onCameraEvent(MPCameraEvent.CANCELLED);
                    }
                }
            }
        );
    }

    @Override
    public MPCameraPosition getCameraPosition() {
        // Reads the live camera and converts it to the core model, so the value reflects the
        // camera at the time of the call.
        CameraPosition position = mGoogleMap.getCameraPosition();
        return CameraPositionConverterKt.toMPCameraPosition(position);
    }

    @Override
    public MPIProjection getProjection() {
        // Projection, zoom and maximum zoom are all read now and passed together, so the result
        // describes the camera at this call and goes stale after the camera moves.
        Projection projection = mGoogleMap.getProjection();
        float zoom = mGoogleMap.getCameraPosition().zoom;
        float maxZoom = mGoogleMap.getMaxZoomLevel();
        return new MPProjection(projection, zoom, maxZoom);
    }
}
