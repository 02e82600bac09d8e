// Stand-in for the Maps SDK's UrlTileProvider: fetches each tile's bytes from the URL the subclass gives.
package com.google.android.gms.maps.model;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {
    private final int width;
    private final int height;

    public UrlTileProvider(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract URL getTileUrl(int x, int y, int zoom);

    @Override
    public Tile getTile(int x, int y, int zoom) {
        URL url = getTileUrl(x, y, zoom);
        if (url == null) {
            return NO_TILE;
        }
        try (InputStream stream = url.openStream()) {
            return new Tile(width, height, stream.readAllBytes());
        } catch (IOException e) {
            return null;
        }
    }
}
