package com.quadarix.core;

/**
 * Object holding settings for how QuadaRix should react when the user selects a {@link MPLocation}.
 *
 * @see MPMapBehavior
 */
@SuppressWarnings("unused")
public class MPSelectionBehavior extends MPMapBehavior {

    /**
     * Default behavior.
     * @see #MPSelectionBehavior(boolean, boolean, int, boolean, boolean)
     */
    public static final MPSelectionBehavior DEFAULT = new MPSelectionBehavior(true, true, 500, true, true);

    /**
     * Package-private, so outside code gets instances only through DEFAULT or the Builder. The
     * argument order differs from the Builder's field order, and build passes them in this order.
     */
    MPSelectionBehavior(boolean moveCamera, boolean showInfoWindow, int animationDuration, boolean allowFloorChange, boolean zoomToFit) {
        this.mMoveCamera = moveCamera;
        this.mShowInfoWindow = showInfoWindow;
        this.mAnimationDuration = animationDuration;
        this.mAllowFloorChange = allowFloorChange;
        this.mZoomToFit = zoomToFit;
    }

    /**
     * Creates an instance of the Builder class of MPSelectionBehavior which initializes attributes to default values
     */
    public static class Builder implements MPMapBehavior.Builder {

        private boolean allowFloorChange;
        private boolean moveCamera;
        private int animationDuration;
        private boolean showInfoWindow;
        private boolean zoomToFit;

        /**
         * Every field starts from DEFAULT: camera move on, info window on, 500 ms animation, floor
         * change allowed and zoom to fit on. Only the settings that differ need setting.
         */
        public Builder() {
            allowFloorChange = MPSelectionBehavior.DEFAULT.mAllowFloorChange;
            moveCamera = MPSelectionBehavior.DEFAULT.mMoveCamera;
            animationDuration = MPSelectionBehavior.DEFAULT.mAnimationDuration;
            showInfoWindow = MPSelectionBehavior.DEFAULT.mShowInfoWindow;
            zoomToFit = MPSelectionBehavior.DEFAULT.mZoomToFit;
        }

        /**
         * Constructs a new MPSelectionBehavior with the parameters from the builder.
         * @return MPSelectionBehavior object
         */
        @Override
        public MPSelectionBehavior build() {
            // Each call returns a new object, so the builder can be reused.
            return new MPSelectionBehavior(moveCamera, showInfoWindow, animationDuration, allowFloorChange, zoomToFit);
        }

        /**
         * True if the selected {@link MPLocation} should automatically display on the current floor of the map model.
         * @param allowFloorChange pass true or false
         * @return Builder
         */
        @Override
        public Builder setAllowFloorChange(boolean allowFloorChange) {
            this.allowFloorChange = allowFloorChange;
            return this;
        }

        /**
         * Animation duration in milliseconds of the map models camera move.
         * @param animationDuration in milliseconds
         * @return Builder
         */
        @Override
        public Builder setAnimationDuration(int animationDuration) {
            // No range check; the value is passed through unchanged.
            this.animationDuration = animationDuration;
            return this;
        }

        /**
         * Move the camera to show the selected {@link MPLocation} if true.
         * @param moveCamera pass true or false
         * @return Builder
         */
        @Override
        public Builder setMoveCamera(boolean moveCamera) {
            this.moveCamera = moveCamera;
            return this;
        }

        /**
         * Show info window when an {@link MPLocation} is selected.
         * @param showInfoWindow pass true or false
         * @return Builder
         */
        @Override
        public Builder setShowInfoWindow(boolean showInfoWindow) {
            this.showInfoWindow = showInfoWindow;
            return this;
        }

        /**
         * Force map view to fit the selected {@link MPLocation}.
         * @param zoomToFit pass true or false
         * @return Builder
         */
        @Override
        public Builder setZoomToFit(boolean zoomToFit) {
            this.zoomToFit = zoomToFit;
            return this;
        }
    }
}
