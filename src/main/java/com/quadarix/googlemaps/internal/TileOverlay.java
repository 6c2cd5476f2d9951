/*
 * Wraps a Google Maps TileOverlay behind MPITileOverlay, forwarding visibility, cache clearing and
 * removal to it.
 */
package com.quadarix.googlemaps.internal;

import com.quadarix.core.models.MPITileOverlay;

public final class TileOverlay implements MPITileOverlay {

    private final com.google.android.gms.maps.model.TileOverlay tileOverlay;

    public TileOverlay(com.google.android.gms.maps.model.TileOverlay tileOverlay) {
        this.tileOverlay = tileOverlay;
    }

    @Override
    public void setVisible(boolean visible) {
        tileOverlay.setVisible(visible);
    }

    @Override
    public boolean isVisible() {
        return tileOverlay.isVisible();
    }

    @Override
    public void clearTileCache() {
        tileOverlay.clearTileCache();
    }

    @Override
    public void remove() {
        tileOverlay.remove();
    }

    @Override
    public boolean equals(Object obj) {
        // Unwraps another wrapper, so two wrappers around the same Google overlay are equal.
        if (obj instanceof TileOverlay) {
            obj = ((TileOverlay) obj).tileOverlay;
        }
        return tileOverlay.equals(obj);
    }

    @Override
    public int hashCode() {
        // Hashing the wrapped overlay keeps hashCode consistent with equals.
        return tileOverlay.hashCode();
    }
}
