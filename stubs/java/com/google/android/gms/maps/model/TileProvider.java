// Stand-in for the Maps SDK's TileProvider: gives the image of tile x, y at a zoom (XYZ numbering).
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
