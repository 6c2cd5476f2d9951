/*
 * Keeps one map tile overlay and one tile provider per venue floor, keyed by floor and venue id,
 * and switches which overlay is visible as the floor changes. setFloor resolves a provider from
 * the current venue and map style, then posts showOverlay to the main looper. showOverlay creates
 * the overlay on first use, hides the previous one and records the new one as current. setMapStyle
 * picks a style, falling back to the venue default, removes all overlays and providers, deletes
 * the replaced style's tile folder and calls setFloor to rebuild.
 */
package com.quadarix.core;

import android.util.Range;

import com.quadarix.core.models.MPIMapProvider;
import com.quadarix.core.models.MPITileOverlay;
import com.quadarix.core.models.MPMapStyle;
import com.quadarix.core.models.MPTileOverlayOptions;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Handle tile overlays.
 */
class TileOverlayManager {

    /**
     * Overlays added to the map, keyed like providers; for example, floor 2 of venue "abc" is
     * "2+abc".
     */
    private final HashMap<String, MPITileOverlay> overlays = new HashMap<>();
    private final HashMap<String, MPTileProvider> providers = new HashMap<>();
    private final String basePath;
    private MPIMapProvider mapProvider;
    private MPITileOverlay tileOverlay;
    private MPVenue currentVenue;
    private MPMapStyle mapStyle;
    /**
     * Tile size mode passed to every new provider.
     */
    private int tileSizeMode = 2;
    /**
     * Folder of the style replaced by the last setMapStyle, whose cached tiles are deleted; it is
     * null when the replaced style was the venue default or there was none.
     */
    private String previousStyleFolder = null;
    private boolean isDefaultStyle;
    private int floor;
    private boolean fadeIn = true;


    private MPTileProvider getTileProvider(final int floor) {
        // There is no provider without a tiles URL or a map style, and setFloor then hides the
        // current overlay.
        if (currentVenue.getTilesUrl().isEmpty() || mapStyle == null) {
            return null;
        }

        final HashMap<String, MPTileProvider> providers = this.providers;
        final String key = this.overlayKey(floor, this.currentVenue);
        if (providers.get(key) == null) {
            final String tilesUrl = this.currentVenue.getTilesUrl();
            final String folder = this.mapStyle.getFolder();
            final MPTileProvider t = new MPTileProvider(this.basePath, tilesUrl, folder, floor,
                    tileSizeMode, isDefaultStyle);
            providers.put(key, t);
        }

        return providers.get(key);
    }

    private void showCurrentOverlay() {
        this.tileOverlay.setVisible(true);
    }

    MPMapStyle getMapStyle() {
        return mapStyle;
    }

    private String overlayKey(int floor, MPVenue venue) {
        return floor + "+" + venue.getId();
    }

    void setFloor(final int floor) {
        // Same floor with an overlay already shown: the overlay is just made visible again.
        if(floor == this.floor && this.tileOverlay != null) {
            ThreadPools.postMainLooper(this::showCurrentOverlay);
            return;
        }

        final MPVenue currentVenue = this.currentVenue;
        if(currentVenue == null) {
            return;
        }

        final MPITileOverlay curOverlay = tileOverlay;
        final MPITileOverlay newOverlay = this.overlays.get(overlayKey(floor, currentVenue));
        this.floor = floor;

        // Without a style, setMapStyle(null) falls back to the venue's default style and itself
        // calls setFloor.
        if(mapStyle == null) {
            this.setMapStyle(null);
        }

        final MPTileProvider tp = this.getTileProvider(floor);

        if(tp == null) {
            if(curOverlay != null) {
                ThreadPools.postMainLooper(() -> hideOverlay(curOverlay));
            }
            return;
        }

        // The overlay for the new floor may be null here; showOverlay creates it on the main
        // looper.
        ThreadPools.postMainLooper(() -> showOverlay(newOverlay,floor, curOverlay));
    }

    void clear() {
        this.providers.clear();
        // Removing the overlays also clears their tile caches, while floor and venue are kept.
        for (final Map.Entry<String, MPITileOverlay> o : overlays.entrySet()) {
            final MPITileOverlay tileOverlay = o.getValue();
            tileOverlay.clearTileCache();
            tileOverlay.remove();
        }
        this.overlays.clear();

        this.tileOverlay = null;
        this.mapStyle = null;
    }

    void setVenue(MPVenue venue) {
        this.currentVenue = venue;
    }

    private static void hideOverlay(MPITileOverlay overlay) {
        overlay.setVisible(false);
    }

    private void showOverlay(MPITileOverlay overlay, int floor, MPITileOverlay curOverlay) {

        if(overlay == null) {
            // A null overlay whose key is already present means an earlier post created it, so
            // nothing new is shown.
            if (!this.overlays.containsKey(overlayKey(floor, this.currentVenue))) {
                //If overlay not yet added to map add it!
                final MPTileProvider provider = this.getTileProvider(floor);

                final int zIndexStart = MPConstants.ZINDEX_RANGE_FOR_QUADARIX_TILE_LAYERS.getLower();
                final int zIndexEnd = MPConstants.ZINDEX_RANGE_FOR_QUADARIX_TILE_LAYERS.getUpper();
                // Floors stack inside the reserved range: a range of 100 to 200 gives a base of
                // 150, so floor 3 sits at 153, above floor 2.
                final int zIndex = (zIndexStart + zIndexEnd) / 2;

                final MPTileOverlayOptions tto = new MPTileOverlayOptions()
                        .setTileProvider(provider)
                        .setZIndex(zIndex + floor)
                        .setFadeIn(fadeIn);

                overlay = this.mapProvider.addTileOverlay(tto);
                this.overlays.put(this.overlayKey(floor, this.currentVenue), overlay);
            }
            else {
                overlay = null;
            }
        }

        if(curOverlay != null){
            curOverlay.setVisible(false);
        }
        if(overlay != null){
            overlay.setVisible(true);
            this.tileOverlay = overlay;
        }
    }

    void setMapStyle(MPMapStyle style) {
        // Setting the style already in use does nothing.
        if (this.mapStyle != null && this.mapStyle.equals(style)){
            return;
        }

        if (style == null && this.currentVenue != null
                && this.currentVenue.getDefaultMapStyle() != null) {
            //Add fallback. If no style specified... fallback to venue's default style!
            isDefaultStyle = true;
            this.mapStyle = this.currentVenue.getDefaultMapStyle();
        }

        // A non-null style outside the venue's list is ignored, leaving the current style in
        // place.
        if (this.currentVenue != null && style != null && this.currentVenue.getMapStyles()
                .contains(style)) {
            //Only apply the style if it belongs to the venue
            isDefaultStyle = style.equals(this.currentVenue.getDefaultMapStyle());
            // Records the outgoing folder only when it was not the venue default, so the default
            // style's tiles stay on disk.
            previousStyleFolder = this.mapStyle == null
                    || this.currentVenue.getDefaultMapStyle().equals(this.mapStyle) ? null
                    : this.mapStyle.getFolder();
            this.mapStyle = style;
        }
        if (this.mapStyle == null) {
            final String name = this.currentVenue != null ? this.currentVenue.getName() : "null";
            MPDebugLog.LogW("s2",
                    "Unable to set MapStyle for venue " + name + ", no MapStyle found");
            return;
        }

        final HashMap<String, MPITileOverlay> overlays = this.overlays;

        for (final Map.Entry<String, MPITileOverlay> o : overlays.entrySet()) {
            final MPITileOverlay tileOverlay = o.getValue();
            tileOverlay.clearTileCache();
            tileOverlay.remove();
        }
        overlays.clear();
        this.providers.clear();

        this.tileOverlay = null;

        if(previousStyleFolder != null) {
            // Deletes basePath/tiles/<folder>, with slashes in the folder turned into underscores;
            // for example, "a/b" becomes "a_b".
            FileCache2.deleteDirectory(
                    this.basePath + File.separator + "tiles" + File.separator +
                            previousStyleFolder.replace('/', '_'));
        }

        // tileOverlay is now null, so setFloor rebuilds even for the same floor.
        this.setFloor(this.floor);
    }

    // Changing the fade-in setting removes the overlays created so far.
    void setFadeIn(final boolean enabled) {
        this.fadeIn = enabled;

        // Providers are kept; the overlays are taken off the map, and setFloor builds new ones.
        for (final MPITileOverlay tileOverlay : this.overlays.values()) {
            tileOverlay.remove();
        }
        this.overlays.clear();
        this.tileOverlay = null;
    }

    TileOverlayManager(final String basePath, final MPIMapProvider mapProvider) {
        this.mapProvider = mapProvider;
        this.basePath = basePath;
    }
}
