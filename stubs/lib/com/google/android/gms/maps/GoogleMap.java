/*
 * Stand-in for Google Play services maps (play-services-maps): see MapView. The map keeps the markers,
 * polygons, style, camera and listeners it is given and draws none of them. A camera move takes effect
 * at once and calls the idle listener on the main looper; a tap within TOUCH_RADIUS_DP of a marker's
 * position clicks the topmost such marker, elsewhere it clicks the map.
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * No call checks its thread, unlike the library's map, which throws off the main thread.
 */
public final class GoogleMap {
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;
    private static final float TOUCH_RADIUS_DP = 24;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private CameraPosition camera;
    private MapStyleOptions style;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap(MapView view, CameraPosition camera) {
        this.view = view;
        setCamera(camera != null ? camera : CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM));
    }

    /** Kept; with no map drawn, every style applies. */
    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        return true;
    }

    /** The stand-in has nothing to load: the callback runs on the main looper. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) handler.post(callback::onMapLoaded);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), density());
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, polygons);
        polygons.add(polygon);
        return polygon;
    }

    public void moveCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /** The camera arrives at once; the callback and the idle listener follow on the main looper. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        setCamera(update.apply(density()));
        handler.post(() -> {
            if (callback != null) callback.onFinish();
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        });
    }

    CameraPosition getCamera() {
        return camera;
    }

    void setCamera(CameraPosition camera) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, camera.zoom));
        this.camera = CameraPosition.fromLatLngZoom(camera.target, zoom);
    }

    void onTap(Point point) {
        Projection projection = getProjection();
        Marker hit = null;
        for (Marker marker : markers) {
            Point at = projection.toScreenLocation(marker.getPosition());
            // A hit is a circle around the position whatever the icon or anchor, where the library
            // tests the drawn icon.
            if (Math.hypot(at.x - point.x, at.y - point.y) <= TOUCH_RADIUS_DP * density()
                    && (hit == null || marker.getZIndex() >= hit.getZIndex())) {
                hit = marker;
            }
        }
        if (hit != null) {
            // The listener's return value is ignored; in the library, false lets the default
            // centring and info window follow.
            if (markerClickListener != null) markerClickListener.onMarkerClick(hit);
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(point));
        }
    }

    void onLongPress(Point point) {
        if (mapLongClickListener != null) mapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(point));
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface CancelableCallback {
        void onFinish();
    }
}
