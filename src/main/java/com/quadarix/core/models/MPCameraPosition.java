/*
 * Holds an immutable camera position for the map: a target point, zoom, tilt and bearing, fixed at
 * construction. Other packages build one through the nested Builder, whose setters chain and whose
 * build copies the current values into a new instance.
 */
package com.quadarix.core.models;

/**
 * Where the map camera points: target, zoom, tilt and bearing. Built with {@link Builder}.
 */
public class MPCameraPosition {
    private final MPLatLng target;
    private final float zoom;
    private final float tilt;
    private final float bearing;

    /**
     * Package-private, so callers in other packages must go through Builder.
     */
    MPCameraPosition(MPLatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public MPLatLng getTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }

    public float getTilt() {
        return tilt;
    }

    public float getBearing() {
        return bearing;
    }

    /**
     * Fields never set keep their defaults, a null target and 0 for zoom, tilt and bearing, and
     * build passes them on unchecked; one builder can build several positions.
     */
    public static class Builder {
        private MPLatLng target;
        private float zoom;
        private float tilt;
        private float bearing;

        public Builder setTarget(MPLatLng target) {
            this.target = target;
            return this;
        }

        public Builder setZoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder setTilt(float tilt) {
            this.tilt = tilt;
            return this;
        }

        public Builder setBearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public MPCameraPosition build() {
            return new MPCameraPosition(target, zoom, tilt, bearing);
        }
    }
}
