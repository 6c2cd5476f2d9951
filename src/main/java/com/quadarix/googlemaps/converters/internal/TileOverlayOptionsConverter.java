/*
 * Builds Google Maps TileOverlayOptions from core MPTileOverlayOptions, copying fade-in,
 * visibility, transparency and z-index one to one.
 */
package com.quadarix.googlemaps.converters.internal;

import com.quadarix.core.models.MPTileOverlayOptions;
import com.quadarix.googlemaps.internal.TileProvider;

import com.google.android.gms.maps.model.TileOverlayOptions;

/**
 * {@link MPTileOverlayOptions} to {@link TileOverlayOptions} converter
 */
public final class TileOverlayOptionsConverter {
    public static final TileOverlayOptionsConverter INSTANCE = new TileOverlayOptionsConverter();

    public static TileOverlayOptions toTileOverlayOptions(MPTileOverlayOptions mpTileOverlayOptions) {

        return new TileOverlayOptions()
            .fadeIn(mpTileOverlayOptions.getFadeIn())
            .visible(mpTileOverlayOptions.isVisible())
            .tileProvider(new TileProvider(mpTileOverlayOptions.getTileProvider()))
            .transparency(mpTileOverlayOptions.getTransparency())
            .zIndex(mpTileOverlayOptions.getZIndex());
    }

    private TileOverlayOptionsConverter() {}
}
