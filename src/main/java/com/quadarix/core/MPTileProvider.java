package com.quadarix.core;

import com.quadarix.core.models.MPTile;

import java.io.IOException;

/**
 * Loads the map tiles of one floor in one map style from the venue's tiles URL, which names a
 * tile with {style}, {floor}, {z}, {x} and {y}. Tiles are reported at the size of the tile size
 * mode (see TileSizes).
 */
public class MPTileProvider {

    private final String floorUrl;
    private final int tileSize;

    public MPTileProvider(String basePath, String tilesUrl, String styleFolder, int floor, int tileSizeMode, boolean isDefault) {
        this.floorUrl = tilesUrl.replace("{style}", styleFolder).replace("{floor}", String.valueOf(floor));
        this.tileSize = TileSizes.tileSizeFor(tileSizeMode);
    }

    /**
     * Fetches one tile and waits for it, so it must not run on the main thread.
     *
     * @return the tile, or null when the server has none or it cannot be reached
     */
    public MPTile getTile(int x, int y, int zoom) {
        String url = floorUrl.replace("{z}", String.valueOf(zoom))
                .replace("{x}", String.valueOf(x))
                .replace("{y}", String.valueOf(y));
        try (okhttp3.Response response = HttpClient2.getClient()
                .newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            return new MPTile(tileSize, tileSize, response.body().bytes());
        } catch (IOException | IllegalArgumentException e) {
            MPDebugLog.LogW("MPTileProvider", "Tile " + url + " not loaded: " + e.getMessage());
            return null;
        }
    }
}
