// Stand-in for the Maps SDK's TileOverlay: asks its provider for tiles on background threads and keeps those it gets.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TileOverlay {
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "TileOverlay");
        thread.setDaemon(true);
        return thread;
    });

    private final List<TileOverlay> owner;
    private final TileProvider tileProvider;
    private final float zIndex;
    private final Map<String, Tile> tiles = new ConcurrentHashMap<>();
    private final Set<String> loading = ConcurrentHashMap.newKeySet();

    public TileOverlay(List<TileOverlay> owner, TileOverlayOptions options) {
        this.owner = owner;
        this.tileProvider = options.getTileProvider();
        this.zIndex = options.getZIndex();
    }

    public float getZIndex() {
        return zIndex;
    }

    public void remove() {
        owner.remove(this);
    }

    // Called by the map for each tile it shows; a tile received (NO_TILE too) is not asked for again, a null one is.
    public void requestTile(int x, int y, int zoom) {
        String key = zoom + "/" + x + "/" + y;
        if (tiles.containsKey(key) || !loading.add(key)) {
            return;
        }
        LOADER.execute(() -> {
            try {
                Tile tile = tileProvider.getTile(x, y, zoom);
                if (tile != null) {
                    tiles.put(key, tile);
                }
            } finally {
                loading.remove(key);
            }
        });
    }

    // Stand-in inspection for tests: the tiles received so far, without NO_TILE answers.
    public List<Tile> getTiles() {
        List<Tile> received = new ArrayList<>(tiles.values());
        received.removeIf(tile -> tile == TileProvider.NO_TILE);
        return received;
    }
}
