// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.TileOverlay (no Play services here).
package com.google.android.gms.maps.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A layer of tiles from a TileProvider. Tiles are asked for with getTile and kept until
 * clearTileCache.
 */
public final class TileOverlay {
    private final Collection<TileOverlay> owner;
    private final TileProvider tileProvider;
    private final Map<String, Tile> cache = new HashMap<>();
    private final boolean fadeIn;
    private final float transparency;
    private final float zIndex;
    private boolean visible;

    /**
     * Made by GoogleMap.addTileOverlay, which passes the collection the overlay is kept in.
     */
    public TileOverlay(TileOverlayOptions options, Collection<TileOverlay> owner) {
        this.owner = owner;
        tileProvider = options.getTileProvider();
        fadeIn = options.getFadeIn();
        transparency = options.getTransparency();
        zIndex = options.getZIndex();
        visible = options.isVisible();
    }

    /**
     * The tile the map would draw at x, y, zoom, from the cache or else from the provider. A null
     * from the provider (not ready) is not cached.
     */
    public Tile getTile(int x, int y, int zoom) {
        String key = zoom + "/" + x + "/" + y;
        Tile tile = cache.get(key);
        if (tile == null && tileProvider != null) {
            tile = tileProvider.getTile(x, y, zoom);
            if (tile != null) {
                cache.put(key, tile);
            }
        }
        return tile;
    }

    public void clearTileCache() {
        cache.clear();
    }

    public void remove() {
        cache.clear();
        owner.remove(this);
    }

    public boolean getFadeIn() {
        return fadeIn;
    }

    public float getTransparency() {
        return transparency;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
