/*
 * Collects tile overlay settings through chained setters that each return this, for a map adapter
 * to read back through the getters. visible and fadeIn start true; zIndex and transparency start
 * at 0.
 */
package com.quadarix.core.models;

import com.quadarix.core.MPTileProvider;

/**
 * Settings for a tile overlay: where the tiles come from, its z-index, transparency, visibility
 * and whether new tiles fade in.
 */
public class MPTileOverlayOptions {
    /**
     * Null until setTileProvider is called.
     */
    private MPTileProvider tileProvider;
    private float zIndex;
    private float transparency;
    private boolean visible = true;
    private boolean fadeIn = true;

    public MPTileOverlayOptions setTileProvider(MPTileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public MPTileOverlayOptions setZIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MPTileOverlayOptions setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
        return this;
    }

    public MPTileProvider getTileProvider() {
        return tileProvider;
    }

    public float getZIndex() {
        return zIndex;
    }

    public float getTransparency() {
        return transparency;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean getFadeIn() {
        return fadeIn;
    }
}
