/*
 * Stand-in for Google Play services maps (play-services-maps): the served library needs Google Play
 * services on the device, which no machine here has, and its map would never become ready. This view
 * draws a plain background, hands its GoogleMap over on the main looper, keeps the camera across a
 * saved state, and passes taps and long presses to the map.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class MapView extends FrameLayout {
    private static final String CAMERA_KEY = "com.google.android.gms.maps.MapView.camera";

    private final GoogleMap map;
    private final GestureDetector gestures;

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        setBackgroundColor(Color.rgb(0xEC, 0xEA, 0xE4));
        map = new GoogleMap(this, options != null ? options.getCamera() : null);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                map.onTap(new Point((int) e.getX(), (int) e.getY()));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                map.onLongPress(new Point((int) e.getX(), (int) e.getY()));
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState != null ? savedInstanceState.getDoubleArray(CAMERA_KEY) : null;
        if (camera != null) map.setCamera(CameraPosition.fromLatLngZoom(new LatLng(camera[0], camera[1]), (float) camera[2]));
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCamera();
        if (outState != null) outState.putDoubleArray(CAMERA_KEY, new double[] {camera.target.latitude, camera.target.longitude, camera.zoom});
    }

    // The stand-in has no tiles, threads or caches to start, stop or free.

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
