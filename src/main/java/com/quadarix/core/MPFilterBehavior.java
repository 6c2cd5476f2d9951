/*
 * Holds the settings a filter is applied with. DEFAULT moves the camera, keeps the info window
 * closed, uses an animation duration of 500, allows a floor change and zooms to fit. The Builder
 * starts from DEFAULT's values. Each setter replaces one value and returns the same builder for
 * chaining, and build hands all five values to the package-private constructor.
 */
package com.quadarix.core;

/**
 * Settings for how the map reacts when a filter is applied.
 *
 * @see MPMapBehavior
 */
@SuppressWarnings("unused")
public class MPFilterBehavior extends MPMapBehavior {

    public static final MPFilterBehavior DEFAULT = new MPFilterBehavior(true, false, 500, true, true);

    /**
     * Arguments come in the order moveCamera, showInfoWindow, animationDuration, allowFloorChange,
     * zoomToFit. Four of them are booleans, so a swap in build would still compile.
     */
    MPFilterBehavior(boolean moveCamera, boolean showInfoWindow, int animationDuration, boolean allowFloorChange, boolean zoomToFit) {
        this.mMoveCamera = moveCamera;
        this.mShowInfoWindow = showInfoWindow;
        this.mAnimationDuration = animationDuration;
        this.mAllowFloorChange = allowFloorChange;
        this.mZoomToFit = zoomToFit;
    }

    public static class Builder implements MPMapBehavior.Builder {

        /**
         * These initializers read DEFAULT, so a builder with no setter called builds a new object
         * equal in value to DEFAULT.
         */
        private boolean allowFloorChange = DEFAULT.mAllowFloorChange;
        private boolean moveCamera = DEFAULT.mMoveCamera;
        private int animationDuration = DEFAULT.mAnimationDuration;
        private boolean showInfoWindow = DEFAULT.mShowInfoWindow;
        private boolean zoomToFit = DEFAULT.mZoomToFit;

        @Override
        public MPFilterBehavior build() {
            return new MPFilterBehavior(moveCamera, showInfoWindow, animationDuration, allowFloorChange, zoomToFit);
        }

        @Override
        public Builder setAllowFloorChange(boolean allowFloorChange) {
            this.allowFloorChange = allowFloorChange;
            return this;
        }

        @Override
        public Builder setAnimationDuration(int animationDuration) {
            this.animationDuration = animationDuration;
            return this;
        }

        @Override
        public Builder setMoveCamera(boolean moveCamera) {
            this.moveCamera = moveCamera;
            return this;
        }

        @Override
        public Builder setShowInfoWindow(boolean showInfoWindow) {
            this.showInfoWindow = showInfoWindow;
            return this;
        }

        @Override
        public Builder setZoomToFit(boolean zoomToFit) {
            this.zoomToFit = zoomToFit;
            return this;
        }
    }
}
