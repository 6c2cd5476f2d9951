// Stand-in for the Google Maps SDK's com.google.android.gms.maps.model.TileProvider (no Play services here).
package com.google.android.gms.maps.model;

/**
 * Gives the tile at x, y and zoom; NO_TILE means there is none, null that it is not ready.
 */
public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
