package com.quadarix.core;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.quadarix.core.models.IInfoWindowAdapter;
import com.quadarix.core.models.MPIMapProvider;

/**
 * Base map configuration. Its fields are filled only by Builder.iBuild, so a config is read-only
 * once it is built.
 */
public abstract class MPIMapConfig
{
    protected Context mContext;
    protected MPIMapProvider mMap;
    protected View mMapView;
    protected MPClusterIconAdapter mClusterIconAdapter;

    protected MPFloorSelectorInterface mFloorSelector;
    /**
     * The Boolean options stay null when their setter was never called, so null means "unset" and
     * is distinct from false.
     */
    protected Boolean mShowFloorSelector;

    protected Boolean mShowInfoWindowOnClickedLocation;

    protected Boolean mShowUserPosition;

    protected IInfoWindowAdapter mInfoWindowAdapter;
    protected Typeface mTypeface;
    protected Boolean mShowHalo;
    protected String mFontColor;
    protected Boolean mTileFadeInEnabled;
    /**
     * 0 when setMapLabelTextSize was never called.
     */
    protected int mFontTextSize;

    /**
     * Instances come only from a Builder subclass, which creates the config and passes it through
     * iBuild.
     */
    protected MPIMapConfig() { }

    public MPClusterIconAdapter getClusterIconAdapter() {
        return mClusterIconAdapter;
    }

    public Context getContext() {
        return mContext;
    }

    public MPFloorSelectorInterface getFloorSelector() {
        return mFloorSelector;
    }

    public String getFontColor() {
        return mFontColor;
    }
    public int getFontTextSize() {
        return mFontTextSize;
    }

    public Typeface getFontTypeface() {
        return mTypeface;
    }

    public IInfoWindowAdapter getInfoWindowAdapter() {
        return mInfoWindowAdapter;
    }

    public MPIMapProvider getMapProvider() {
        return mMap;
    }

    public View getMapView() {
        return mMapView;
    }

    /**
     * Returns a Boolean that may be null. Unboxing it directly into a boolean throws a
     * NullPointerException.
     */
    public Boolean getShowFloorSelector() {
        return mShowFloorSelector;
    }

    public Boolean getShowFontHalo() {
        return mShowHalo;
    }

    public Boolean getShowInfoWindowOnClickedLocation() {
        return mShowInfoWindowOnClickedLocation;
    }

    public Boolean getShowUserPosition() {
        return mShowUserPosition;
    }

    public Boolean getTileFadeInEnabled() {
        return mTileFadeInEnabled;
    }

    /**
     * Map config builder abstrahere klasse
     */
    public static abstract class Builder
    {
        /**
         * This Builder never assigns mMap itself. It stays null unless a subclass sets it before
         * iBuild runs.
         */
        protected Context mContext;
        protected MPIMapProvider mMap;
        protected View mMapView;

        private MPClusterIconAdapter clusterIconAdapter;
        private MPFloorSelectorInterface floorSelector;
        private IInfoWindowAdapter infoWindowAdapter;
        /**
         * Boxed so that an option the caller never set reaches the config as null rather than
         * false.
         */
        private Boolean showFloorSelector;
        private Boolean showInfoWindowOnClickedLocation;
        private Boolean showUserPosition;
        private Typeface typeface;
        private String fontColor;
        private Boolean showFontHalo;
        private Boolean tileFadeInEnabled;
        private int fontTextSize = 0;

        /**
         * Context and map view are stored as given, without a null check.
         */
        protected Builder(Context context, View mapView) {
            this.mContext = context;
            this.mMapView = mapView;
        }

        /**
         * Builds a configuration object.
         *
         * @return the built configuration.
         */
        public abstract MPIMapConfig build();

        protected abstract MPIMapProvider buildProvider();

        /**
         * Copies every builder field into the given config and returns that same instance. A new
         * option must be copied here, or the config keeps its default. Object options share the
         * reference, not a copy.
         */
        protected MPIMapConfig iBuild(MPIMapConfig config) {
            config.mContext = mContext;
            config.mMap = mMap;
            config.mMapView = mMapView;
            config.mClusterIconAdapter = clusterIconAdapter;
            config.mShowFloorSelector = showFloorSelector;
            config.mFloorSelector = floorSelector;
            config.mTileFadeInEnabled = tileFadeInEnabled;
            config.mInfoWindowAdapter = infoWindowAdapter;
            config.mShowInfoWindowOnClickedLocation = showInfoWindowOnClickedLocation;
            config.mShowUserPosition = showUserPosition;
            config.mTypeface = typeface;
            config.mFontColor = fontColor;
            config.mShowHalo = showFontHalo;
            config.mFontTextSize = fontTextSize;
            return config;
        }

        /**
         * Configures the map cluster function (and the MIMarker behavior)
         * @param clusterIconAdapter is a MPClusterIconAdapter which will return the icon,
         *                           used for displaying a collection of MPMarkers clustered on the map
         * @return a reference to self for inlining purposes.
         */
        public Builder setClusterIconAdapter(MPClusterIconAdapter clusterIconAdapter) {
            this.clusterIconAdapter = clusterIconAdapter;
            return this;
        }

        /**
         * Configures an optional UI floor selector.
         *
         * @param floorSelector is a MPFloorSelectorInterface used for showing a floor selection.
         * @return a reference to self for inlining purposes.
         */
        public Builder setFloorSelector(MPFloorSelectorInterface floorSelector) {
            this.floorSelector = floorSelector;
            return this;
        }

        /**
         * Configures an optional Info Window behaviour.
         *
         * @param infoWindowAdapter the Info Window Adapter for custom Info Windows.
         */
        public Builder setInfoWindowAdapter(IInfoWindowAdapter infoWindowAdapter) {
            this.infoWindowAdapter = infoWindowAdapter;
            return this;
        }

        /**
         * Configures the default map font
         *
         * @param typeface the android Typeface type.
         */
        public Builder setMapFont(Typeface typeface) {
            // Both this and setMapLabelFont write the same typeface field, so whichever is called
            // last wins.
            this.typeface = typeface;
            return this;
        }

        /**
         * Configures the font styling of all map labels information
         *
         * @param typeface the android Typeface type.
         * @param fontColorHex set the font color HEX.
         */
        @Deprecated(since = "4.3.0")
        public Builder setMapLabelFont(Typeface typeface, String fontColorHex, boolean showFontHalo) {
            // Also overwrites any typeface set by setMapFont.
            this.typeface = typeface;
            this.fontColor = fontColorHex;
            this.showFontHalo = showFontHalo;
            return this;
        }

        /**
         * Configures the font size of all map labels information
         *
         * @param fontTextSize set the default text size.
         */
        @Deprecated(since = "4.3.0")
        public Builder setMapLabelTextSize(int fontTextSize) {
            this.fontTextSize = fontTextSize;
            return this;
        }

        /**
         * Configures if floor selector should be shown. This can be used to request not
         * to show the floor selector even though there is a floor selector instance
         * created and passed to the map config.
         *
         * @param enabled if true show the floor selector.
         */
        public Builder setShowFloorSelector(boolean enabled) {
            // Stored separately from floorSelector. Both values reach the config, so the selector
            // instance can be present while this flag is false.
            this.showFloorSelector = enabled;
            return this;
        }

        /**
         * Configures if the default Info Window should appear when the user taps a location
         * or if the app will handle the tap by itself.
         *
         * @param showInfoWindowOnClickedLocation when true the default Info Window is shown.
         */
        public Builder setShowInfoWindowOnLocationClicked(boolean showInfoWindowOnClickedLocation) {
            this.showInfoWindowOnClickedLocation = showInfoWindowOnClickedLocation;
            return this;
        }

        /**
         * Configures if the user's current position (blue dot) should be shown on the map view.
         *
         * @param enabled if true the user's current position (device location) is shown (blue dot),
         *                otherwise not.
         */
        public Builder setShowUserPosition(boolean enabled) {
            this.showUserPosition = enabled;
            return this;
        }

        /**
         * Configure the the fade-in animation on map tiles.
         *
         * @param tileFadeInEnabled enable the fade-in animation on map tiles.
         */
        public Builder setTileFadeInEnabled(boolean tileFadeInEnabled) {
            this.tileFadeInEnabled = tileFadeInEnabled;
            return this;
        }
    }
}
