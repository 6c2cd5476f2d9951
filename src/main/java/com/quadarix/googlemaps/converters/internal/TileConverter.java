/*
 * Converts a core MPTile into a Google Maps Tile by passing across its width, height and image
 * data; the class holds no state.
 */
package com.quadarix.googlemaps.converters.internal;

import com.quadarix.core.models.MPTile;

import com.google.android.gms.maps.model.Tile;

/**
 * {@link MPTile} to {@link Tile} converter
 */
public final class TileConverter {
    public static final TileConverter INSTANCE = new TileConverter();

    public static Tile toTile(MPTile mpTile) {
        return new Tile(mpTile.getWidth(), mpTile.getHeight(), mpTile.getData());
    }

    private TileConverter() {}
}
