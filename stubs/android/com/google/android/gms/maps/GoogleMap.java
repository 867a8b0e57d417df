/*
 * Stand-in for Google Maps' GoogleMap (a renderer and Play services client that cannot run here).
 * It draws nothing: it keeps the camera, the markers and polylines that were added and the
 * listeners that were set. A camera change is reported to the OnCameraChangeListener on the main
 * thread after the call, as the real map does. getMarkers, getPolylines, clickMap and
 * clickInfoWindow let a test see the map and act as the user's finger on it.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final View mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int nextId;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap(View mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        final CameraPosition position = update.apply(camera, mapView);
        camera = position;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                }
            }
        });
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Nothing is drawn, so there is no my-location dot to show. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + nextId++, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    /** Called by Marker.remove and Polyline.remove. */
    public void remove(Object shape) {
        markers.remove(shape);
        polylines.remove(shape);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** The markers on the map now, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /** The polylines on the map now, in the order they were added. */
    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(polylines);
    }

    /** The user taps the map at the point, away from any marker. */
    public void clickMap(LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    /** The user taps the marker's info window. */
    public void clickInfoWindow(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
