// Stand-in for the Maps SDK's Projection: web-mercator screen/map conversions for one camera and view size (256 px tiles).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final LatLng target;
    private final double scale;
    private final int width;
    private final int height;

    /**
     * Takes no bearing or tilt, so it fits only a flat camera pointing north. The SDK's projection
     * accounts for both.
     */
    Projection(LatLng target, float zoom, int width, int height) {
        this.target = target;
        this.scale = 256 * Math.pow(2, zoom);
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(width / 2.0 + (x(location.longitude) - x(target.longitude)) * scale),
                (int) Math.round(height / 2.0 + (y(location.latitude) - y(target.latitude)) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreenLocation(point.x, point.y);
    }

    LatLng fromScreenLocation(double screenX, double screenY) {
        double worldX = x(target.longitude) + (screenX - width / 2.0) / scale;
        double worldY = y(target.latitude) + (screenY - height / 2.0) / scale;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY)))), worldX * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(0, height), fromScreenLocation(width, 0)));
    }

    // Position across the world map, from 0 (west, north) to 1 (east, south).
    static double x(double longitude) {
        return longitude / 360 + 0.5;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
