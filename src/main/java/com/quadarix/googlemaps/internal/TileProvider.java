/*
 * Adapts an MPTileProvider to the Google Maps TileProvider interface. Each request passes through
 * with the same x, y and zoom, and TileConverter converts the result.
 */
package com.quadarix.googlemaps.internal;

import com.quadarix.core.MPTileProvider;
import com.quadarix.core.models.MPTile;
import com.quadarix.googlemaps.converters.internal.TileConverter;

import com.google.android.gms.maps.model.Tile;

public final class TileProvider implements com.google.android.gms.maps.model.TileProvider {

    private final MPTileProvider mpTileProvider;

    public TileProvider(MPTileProvider mpTileProvider) {
        this.mpTileProvider = mpTileProvider;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        MPTile tile = mpTileProvider.getTile(x, y, zoom);
        if (tile != null) {
            Tile converted = TileConverter.toTile(tile);
            if (converted != null) {
                return converted;
            }
        }
        // Falls back to NO_TILE when the provider or the converter gives null.
        return com.google.android.gms.maps.model.TileProvider.NO_TILE;
    }
}
