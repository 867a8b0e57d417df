/*
 * Stand-in for Google Maps' CameraUpdateFactory (a renderer that cannot run here). newLatLngBounds
 * fits the bounds into the map view's size on the Web Mercator projection, 256 dp of world at zoom 0.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Works at once in this stub, while the Maps class throws until Maps is set up, as by getting a
 * map or calling MapsInitializer.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, View mapView) {
                return new CameraPosition(latLng, current.zoom);
            }
        };
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, View mapView) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, View mapView) {
                if (mapView == null || mapView.getWidth() == 0 || mapView.getHeight() == 0) {
                    throw new IllegalStateException("Map size can't be 0. Layout has not yet occurred for the map view.");
                }
                double west = x(bounds.southwest.longitude);
                double east = x(bounds.northeast.longitude);
                double width = east >= west ? east - west : east + 1 - west;
                double north = y(bounds.northeast.latitude);
                double south = y(bounds.southwest.latitude);
                double worldPx = 256 * mapView.getResources().getDisplayMetrics().density;
                double zoomX = log2((mapView.getWidth() - 2 * padding) / (worldPx * width));
                double zoomY = log2((mapView.getHeight() - 2 * padding) / (worldPx * (south - north)));
                float zoom = (float) Math.max(2, Math.min(21, Math.min(zoomX, zoomY)));
                double centerX = (west + width / 2) % 1;
                double centerY = (north + south) / 2;
                double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * centerY))));
                return new CameraPosition(new LatLng(lat, centerX * 360 - 180), zoom);
            }
        };
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
