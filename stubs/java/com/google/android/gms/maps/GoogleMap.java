// Stand-in for the Maps SDK's GoogleMap: keeps the camera, markers, lines, polygons and tile overlays, answers touches and calls the listeners; draws nothing.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    /**
     * The SDK also defines MAP_TYPE_TERRAIN as 3, which is missing here.
     */
    public static final int MAP_TYPE_HYBRID = 4;

    View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private int mapType = MAP_TYPE_NORMAL;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraIdleListener cameraIdleListener;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    GoogleMap() {
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public Projection getProjection() {
        return new Projection(target, zoom, width(), height());
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once, as moveCamera does. The SDK animates over time and calls the move
        // listener many times.
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            setCamera(update.target, Float.isNaN(update.zoom) ? zoom : update.zoom, true);
            return;
        }
        // The largest zoom at which the bounds, centred, fit in the view less the padding on each side.
        LatLng center = update.bounds.getCenter();
        LatLng southwest = update.bounds.southwest, northeast = update.bounds.northeast;
        double spanX = (Projection.x(northeast.longitude) - Projection.x(southwest.longitude) + 1) % 1;
        double centerY = Projection.y(center.latitude);
        double spanY = 2 * Math.max(centerY - Projection.y(northeast.latitude), Projection.y(southwest.latitude) - centerY);
        double fit = Math.min((width() - 2 * update.padding) / spanX, (height() - 2 * update.padding) / spanY) / 256;
        setCamera(center, (float) (Math.log(fit) / Math.log(2)), true);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(polygons, options);
        polygons.add(polygon);
        return polygon;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(tileOverlays, options);
        tileOverlays.add(overlay);
        requestTiles(overlay);
        return overlay;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
        tileOverlays.clear();
    }

    // Stand-in inspection for tests: what is on the map now.
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    public List<TileOverlay> getTileOverlays() {
        return new ArrayList<>(tileOverlays);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    /**
     * Before layout, this falls back to the screen size. The SDK throws when a bounds update meets
     * a map that has no size.
     */
    private int width() {
        return view != null && view.getWidth() > 0 ? view.getWidth() : Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return view != null && view.getHeight() > 0 ? view.getHeight() : Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    // The camera changes at once; the listeners run later on the main thread, as the real map calls them.
    private void setCamera(LatLng target, float zoom, boolean idle) {
        this.target = target;
        // Zoom is clamped to a fixed range of 2 to 21. The SDK's limits vary with the map type and
        // the location.
        this.zoom = Math.max(2, Math.min(21, zoom));
        handler.post(() -> {
            if (cameraMoveListener != null) {
                cameraMoveListener.onCameraMove();
            }
            if (idle) {
                cameraIdle();
            }
        });
    }

    private void cameraIdle() {
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
        for (TileOverlay overlay : new ArrayList<>(tileOverlays)) {
            requestTiles(overlay);
        }
    }

    // Asks for the XYZ tiles that cover the view at the camera's whole zoom level.
    private void requestTiles(TileOverlay overlay) {
        int level = (int) zoom, count = 1 << level;
        double tilesPerPixel = count / (256 * Math.pow(2, zoom));
        double centerX = Projection.x(target.longitude) * count, centerY = Projection.y(target.latitude) * count;
        double halfWidth = width() / 2.0 * tilesPerPixel, halfHeight = height() / 2.0 * tilesPerPixel;
        for (int x = (int) Math.floor(centerX - halfWidth); x <= (int) Math.floor(centerX + halfWidth); x++) {
            for (int y = Math.max(0, (int) Math.floor(centerY - halfHeight)); y <= Math.min(count - 1, (int) Math.floor(centerY + halfHeight)); y++) {
                overlay.requestTile(Math.floorMod(x, count), y, level);
            }
        }
    }

    // A touch that stays within the touch slop is a tap; a longer one drags the map.
    boolean onTouchEvent(MotionEvent event) {
        // Only one-finger drags and taps are handled. The SDK's pinch, double-tap and fling
        // gestures do nothing here.
        int action = event.getActionMasked();
        float x = event.getX(), y = event.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = lastX = x;
            downY = lastY = y;
            dragging = false;
            return true;
        }
        dragging |= Math.hypot(x - downX, y - downY) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        if (dragging && (x != lastX || y != lastY)) {
            setCamera(getProjection().fromScreenLocation(width() / 2.0 + lastX - x, height() / 2.0 + lastY - y), zoom, false);
            lastX = x;
            lastY = y;
        }
        if (action == MotionEvent.ACTION_UP && !dragging) {
            tap(x, y);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
            handler.post(this::cameraIdle);
        }
        return true;
    }

    private void tap(float x, float y) {
        Projection projection = getProjection();
        // A fixed 24 dp square around the position is the hit area. The SDK tests against the
        // marker's icon instead.
        float half = 12 * Resources.getSystem().getDisplayMetrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Point at = projection.toScreenLocation(marker.getPosition());
            if (marker.isVisible() && Math.abs(at.x - x) <= half && Math.abs(at.y - y) <= half) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    // This only centres the map on the marker. By default the SDK also opens the
                    // marker's info window.
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(x, y));
        }
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }
}
